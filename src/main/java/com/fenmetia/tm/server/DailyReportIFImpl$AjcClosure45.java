/*
 * Proceeds into the body that creates default daily-report settings for a company.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure45 extends AroundClosure {
	
public DailyReportIFImpl$AjcClosure45(Object[] state) {
		super(state);
	}

public Object run(Object[] ajc$args) {
		Object[] ajc$state = state;
		// The receiver comes from ajc$args[0]. State slot 1 is unboxed to int and slot 2 holds the
		// JoinPoint.
		DailyReportIFImpl.createCompanyDailyReportDefaultSettings_aroundBody44( 
(DailyReportIFImpl) ajc$args[0], 
Conversions.intValue(ajc$state[1]), 
(JoinPoint) ajc$state[2]);
		return null;
	}
}
