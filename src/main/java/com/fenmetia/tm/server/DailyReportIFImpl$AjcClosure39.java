/*
 * Proceeds into the body that clones company default daily-report settings, forwarding captured
 * state only.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure39 extends AroundClosure {
	
public DailyReportIFImpl$AjcClosure39(Object[] state) {
		super(state);
	}

public Object run(Object[] ajc$args) {
		Object[] ajc$state = state;
		// Two DailyReportIFImpl values from slots 0 and 1 precede the two ints unboxed from slots
		// 2 and 3.
		DailyReportIFImpl.cloneCompanyDailyReportDefaultSettings_aroundBody38( 
(DailyReportIFImpl) ajc$state[0], 
(DailyReportIFImpl) ajc$state[1], 
Conversions.intValue(ajc$state[2]), 
Conversions.intValue(ajc$state[3]), 
(JoinPoint) ajc$state[4]);
		// The body is void, so null is returned.
		return null;
	}
}
