/*
 * Proceeds into the default-settings creation body with the receiver and its int argument read
 * from state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure47 extends AroundClosure {
	
public DailyReportIFImpl$AjcClosure47(Object[] state) {
		super(state);
	}

public Object run(Object[] ajc$args) {
		Object[] ajc$state = state;
		// ajc$args is unused here, and because the body is void run returns null.
		DailyReportIFImpl.createCompanyDailyReportDefaultSettings_aroundBody46( 
(DailyReportIFImpl) ajc$state[0], 
Conversions.intValue(ajc$state[1]), 
(JoinPoint) ajc$state[2]);
		return null;
	}
}
