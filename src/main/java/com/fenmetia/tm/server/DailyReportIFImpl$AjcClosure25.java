/*
 * Proceeds into the mod-log creation body with captured state only, and returns its int result
 * wrapped as an Object.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure25 extends AroundClosure {
	
public DailyReportIFImpl$AjcClosure25(Object[] state) {
		super(state);
	}

public Object run(Object[] ajc$args) {
		Object[] ajc$state = state;
		// Conversions.intObject boxes the int result. The first two slots both go in as
		// DailyReportIFImpl values, and slots 2 to 4 are ints.
		return Conversions.intObject(DailyReportIFImpl.createDailyReportModLogs_aroundBody24( 
(DailyReportIFImpl) ajc$state[0], 
(DailyReportIFImpl) ajc$state[1], 
Conversions.intValue(ajc$state[2]), 
Conversions.intValue(ajc$state[3]), 
Conversions.intValue(ajc$state[4]), 
(CharSequence) ajc$state[5], 
(JoinPoint) ajc$state[6]));
	}
}
