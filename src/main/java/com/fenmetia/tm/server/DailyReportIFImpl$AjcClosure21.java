/*
 * Proceeds into the body that records modification logs for a daily report, forwarding eleven
 * captured state slots.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.DailyReport;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure21 extends AroundClosure {
	
public DailyReportIFImpl$AjcClosure21(Object[] state) {
		super(state);
	}

public Object run(Object[] ajc$args) {
		Object[] ajc$state = state;
		// Slots 1 and 3 are unboxed to int. Slots 4 and 5 are two DailyReport values and slots 6
		// to 9 are four Lists, passed in that order. The receiver is slot 0, not the proceed
		// arguments.
		DailyReportIFImpl.makeDailyReportModLogs_aroundBody20( 
(DailyReportIFImpl) ajc$state[0], 
Conversions.intValue(ajc$state[1]), 
(User) ajc$state[2], 
Conversions.intValue(ajc$state[3]), 
(DailyReport) ajc$state[4], 
(DailyReport) ajc$state[5], 
(List) ajc$state[6], 
(List) ajc$state[7], 
(List) ajc$state[8], 
(List) ajc$state[9], 
(JoinPoint) ajc$state[10]);
		// The body returns nothing, so null is the closure's result.
		return null;
	}
}
