/*
 * Proceeds into the export worked-data body using only the captured state, and returns its result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.DailyReport;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DailyReportIFImpl$AjcClosure211 extends AroundClosure {
	
public DailyReportIFImpl$AjcClosure211(Object[] state) {
		super(state);
	}

public Object run(Object[] ajc$args) {
		Object[] ajc$state = state;
		// Unlike the variant that reads ajc$args, the receiver here is fixed at state slot 0.
		return DailyReportIFImpl.getDailyReportContractWorkedForExport_aroundBody210( 
(DailyReportIFImpl) ajc$state[0], 
(DailyReport) ajc$state[1], 
(JoinPoint) ajc$state[2]);
	}
}
