/*
 * Proceeds into resequenceDailyReportQuestionSetting_aroundBody140 for around advice. The instance
 * comes from args[0] of run, and two ints, a FormSetting and the JoinPoint come from state.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure141 extends AroundClosure {

	public DailyReportIFImpl$AjcClosure141(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		com.fenmetia.tm.server.DailyReportIFImpl
				.resequenceDailyReportQuestionSetting_aroundBody140(
						(DailyReportIFImpl) args[0],
						Conversions.intValue(state[1]),
						Conversions.intValue(state[2]),
						(com.fenmetia.framework.servlet.FormSetting) state[3],
						(org.aspectj.lang.JoinPoint) state[4]);
		// Null is returned because the body produces no value.
		return null;
	}
}
