/*
 * Proceeds into the project daily-report enabling body using only captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure43 extends AroundClosure {
	
public DailyReportIFImpl$AjcClosure43(Object[] state) {
		super(state);
	}

public Object run(Object[] ajc$args) {
		Object[] ajc$state = state;
		// The receiver is fixed at state slot 0, slots 1 and 2 are ints, and null is returned
		// afterwards.
		DailyReportIFImpl.enableProjDailyReport_aroundBody42( 
(DailyReportIFImpl) ajc$state[0], 
Conversions.intValue(ajc$state[1]), 
Conversions.intValue(ajc$state[2]), 
(JoinPoint) ajc$state[3]);
		return null;
	}
}
