/*
 * Proceeds into the daily-report settings clone body, taking the receiver from the proceed
 * arguments.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure55 extends AroundClosure {
	
public DailyReportIFImpl$AjcClosure55(Object[] state) {
		super(state);
	}

public Object run(Object[] ajc$args) {
		Object[] ajc$state = state;
		// ajc$args[0] supplies the receiver. State slots 1 to 3 are unboxed to int, and slot 4 is
		// the JoinPoint.
		DailyReportIFImpl.cloneDailyReportSettings_aroundBody54( 
(DailyReportIFImpl) ajc$args[0], 
Conversions.intValue(ajc$state[1]), 
Conversions.intValue(ajc$state[2]), 
Conversions.intValue(ajc$state[3]), 
(JoinPoint) ajc$state[4]);
		return null;
	}
}
