/*
 * Proceeds into the daily-report settings clone body, passing three int values.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure49 extends AroundClosure {
	
public DailyReportIFImpl$AjcClosure49(Object[] state) {
		super(state);
	}

public Object run(Object[] ajc$args) {
		Object[] ajc$state = state;
		// Slots 0 and 1 are both passed as DailyReportIFImpl values. Slots 2 to 4 are unboxed to
		// int in order.
		DailyReportIFImpl.cloneDailyReportSettings_aroundBody48( 
(DailyReportIFImpl) ajc$state[0], 
(DailyReportIFImpl) ajc$state[1], 
Conversions.intValue(ajc$state[2]), 
Conversions.intValue(ajc$state[3]), 
Conversions.intValue(ajc$state[4]), 
(JoinPoint) ajc$state[5]);
		// The body is void, so null is the result.
		return null;
	}
}
