/*
 * Proceeds into the body that fetches daily report materials, and returns its result directly.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure3 extends AroundClosure {
	
public DailyReportIFImpl$AjcClosure3(Object[] state) {
		super(state);
	}

public Object run(Object[] ajc$args) {
		Object[] ajc$state = state;
		// Slots 0 and 1 are both passed as DailyReportIFImpl values. Slots 2 and 3 are unboxed to
		// int before the call.
		return DailyReportIFImpl.getDailyReportMaterials_aroundBody2( 
(DailyReportIFImpl) ajc$state[0], 
(DailyReportIFImpl) ajc$state[1], 
Conversions.intValue(ajc$state[2]), 
Conversions.intValue(ajc$state[3]), 
(JoinPoint) ajc$state[4]);
	}
}
