/*
 * Proceeds into the body that enables daily reports for a project, passing two int values.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure41 extends AroundClosure {
	
public DailyReportIFImpl$AjcClosure41(Object[] state) {
		super(state);
	}

public Object run(Object[] ajc$args) {
		Object[] ajc$state = state;
		// The receiver is the first proceed argument. State slots 1 and 2 are unboxed to int.
		DailyReportIFImpl.enableProjDailyReport_aroundBody40( 
(DailyReportIFImpl) ajc$args[0], 
Conversions.intValue(ajc$state[1]), 
Conversions.intValue(ajc$state[2]), 
(JoinPoint) ajc$state[3]);
		return null;
	}
}
