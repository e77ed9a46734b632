/*
 * Proceeds into another daily report materials lookup body and returns its result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure5 extends AroundClosure {
	
public DailyReportIFImpl$AjcClosure5(Object[] state) {
		super(state);
	}

public Object run(Object[] ajc$args) {
		Object[] ajc$state = state;
		// Slots 0 and 1 are both passed as DailyReportIFImpl values, and slots 2 and 3 are unboxed
		// to int. Only captured state is used.
		return DailyReportIFImpl.getDailyReportMaterials_aroundBody4( 
(DailyReportIFImpl) ajc$state[0], 
(DailyReportIFImpl) ajc$state[1], 
Conversions.intValue(ajc$state[2]), 
Conversions.intValue(ajc$state[3]), 
(JoinPoint) ajc$state[4]);
	}
}
