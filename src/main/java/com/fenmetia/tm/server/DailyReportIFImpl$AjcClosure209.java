/*
 * Proceeds into the body that gathers worked contract data of a DailyReport for export, and
 * returns what it yields.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.DailyReport;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DailyReportIFImpl$AjcClosure209 extends AroundClosure {
	
public DailyReportIFImpl$AjcClosure209(Object[] state) {
		super(state);
	}

public Object run(Object[] ajc$args) {
		Object[] ajc$state = state;
		// The receiver comes from ajc$args[0], while the report and the JoinPoint come from state
		// slots 1 and 2.
		return DailyReportIFImpl.getDailyReportContractWorkedForExport_aroundBody208( 
(DailyReportIFImpl) ajc$args[0], 
(DailyReport) ajc$state[1], 
(JoinPoint) ajc$state[2]);
	}
}
