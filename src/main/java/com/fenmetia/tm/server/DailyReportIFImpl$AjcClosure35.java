/*
 * Proceeds into the body that sets a daily report's frozen flag for a user.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.DailyReport;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure35 extends AroundClosure {
	
public DailyReportIFImpl$AjcClosure35(Object[] state) {
		super(state);
	}

public Object run(Object[] ajc$args) {
		Object[] ajc$state = state;
		// The receiver comes from the proceed arguments. Slot 1 is unboxed to int and slot 4 is
		// unboxed to boolean through Conversions.booleanValue.
		DailyReportIFImpl.updateDailyReportFrozenFlag_aroundBody34( 
(DailyReportIFImpl) ajc$args[0], 
Conversions.intValue(ajc$state[1]), 
(User) ajc$state[2], 
(DailyReport) ajc$state[3], 
Conversions.booleanValue(ajc$state[4]), 
(JoinPoint) ajc$state[5]);
		// The body is void, so null is returned.
		return null;
	}
}
