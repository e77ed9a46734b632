/*
 * Lets around advice proceed into makeDailyReportModLogs_aroundBody10 by unpacking twelve captured
 * state entries: two DailyReportIFImpl values, two ints, a User, two DailyReport objects, four raw
 * Lists and the JoinPoint.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure11 extends AroundClosure {

	public DailyReportIFImpl$AjcClosure11(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The Lists are cast raw, so their element types are not checked here, and the order of
		// the state slots must match the body's parameters exactly.
		com.fenmetia.tm.server.DailyReportIFImpl.makeDailyReportModLogs_aroundBody10(
				(DailyReportIFImpl) state[0], (DailyReportIFImpl) state[1],
				Conversions.intValue(state[2]),
				(com.fenmetia.tm.data.User) state[3],
				Conversions.intValue(state[4]),
				(com.fenmetia.tm.data.DailyReport) state[5],
				(com.fenmetia.tm.data.DailyReport) state[6], (List) state[7],
				(List) state[8], (List) state[9], (List) state[10],
				(org.aspectj.lang.JoinPoint) state[11]);
		return null;
	}
}
