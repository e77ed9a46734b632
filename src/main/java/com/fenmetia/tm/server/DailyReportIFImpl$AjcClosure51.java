/*
 * Proceeds into the company default-settings clone body with a receiver and two ints.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure51 extends AroundClosure {
	
public DailyReportIFImpl$AjcClosure51(Object[] state) {
		super(state);
	}

public Object run(Object[] ajc$args) {
		Object[] ajc$state = state;
		// The receiver is taken from the proceed arguments. The two ints come from state slots 1
		// and 2.
		DailyReportIFImpl.cloneCompanyDailyReportDefaultSettings_aroundBody50( 
(DailyReportIFImpl) ajc$args[0], 
Conversions.intValue(ajc$state[1]), 
Conversions.intValue(ajc$state[2]), 
(JoinPoint) ajc$state[3]);
		return null;
	}
}
