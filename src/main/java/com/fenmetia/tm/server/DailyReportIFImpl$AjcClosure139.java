/*
 * Runs updateDailyReportQuestionSetting_aroundBody138 when around advice proceeds, taking the
 * instance, two ints, a FormSetting and the JoinPoint from captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure139 extends AroundClosure {

	public DailyReportIFImpl$AjcClosure139(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The args handed to run are not read, so the state set by the constructor decides every
		// argument.
		com.fenmetia.tm.server.DailyReportIFImpl
				.updateDailyReportQuestionSetting_aroundBody138(
						(DailyReportIFImpl) state[0],
						Conversions.intValue(state[1]),
						Conversions.intValue(state[2]),
						(com.fenmetia.framework.servlet.FormSetting) state[3],
						(org.aspectj.lang.JoinPoint) state[4]);
		return null;
	}
}
