/*
 * Proceeds into the mod-log creation body and boxes its int result so it fits run's Object return
 * type.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure23 extends AroundClosure {
	
public DailyReportIFImpl$AjcClosure23(Object[] state) {
		super(state);
	}

public Object run(Object[] ajc$args) {
		Object[] ajc$state = state;
		// Slots 0 and 1 are both cast to DailyReportIFImpl and passed as the first two arguments.
		// Slots 2 to 4 are unboxed to int, and slot 5 is a CharSequence.
		return Conversions.intObject(DailyReportIFImpl.createDailyReportModLogs_aroundBody22( 
(DailyReportIFImpl) ajc$state[0], 
(DailyReportIFImpl) ajc$state[1], 
Conversions.intValue(ajc$state[2]), 
Conversions.intValue(ajc$state[3]), 
Conversions.intValue(ajc$state[4]), 
(CharSequence) ajc$state[5], 
(JoinPoint) ajc$state[6]));
	}
}
