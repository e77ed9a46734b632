/*
 * Proceeds into the frozen-flag update body, taking the receiver and every argument from captured
 * state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.DailyReport;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure37 extends AroundClosure {
	
public DailyReportIFImpl$AjcClosure37(Object[] state) {
		super(state);
	}

public Object run(Object[] ajc$args) {
		Object[] ajc$state = state;
		// Slot 1 becomes an int and slot 4 a boolean. The proceed arguments in ajc$args are not
		// read.
		DailyReportIFImpl.updateDailyReportFrozenFlag_aroundBody36( 
(DailyReportIFImpl) ajc$state[0], 
Conversions.intValue(ajc$state[1]), 
(User) ajc$state[2], 
(DailyReport) ajc$state[3], 
Conversions.booleanValue(ajc$state[4]), 
(JoinPoint) ajc$state[5]);
		return null;
	}
}
