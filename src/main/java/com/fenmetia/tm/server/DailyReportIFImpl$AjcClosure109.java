/*
 * Runs createDailyReportQuestionSetting_aroundBody108 when around advice proceeds, reading all six
 * arguments from captured state, with the CtuResourceBundle at index 2, and boxing the int result.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure109 extends AroundClosure {

	public DailyReportIFImpl$AjcClosure109(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The instance is fixed as state[0] when the closure is built, so the args handed to run
		// are ignored.
		return Conversions
				.intObject(com.fenmetia.tm.server.DailyReportIFImpl
						.createDailyReportQuestionSetting_aroundBody108(
								(DailyReportIFImpl) state[0],
								Conversions.intValue(state[1]),
								(com.fenmetia.framework.common.CtuResourceBundle) state[2],
								Conversions.intValue(state[3]),
								(com.fenmetia.framework.servlet.FormSetting) state[4],
								(org.aspectj.lang.JoinPoint) state[5]));
	}
}
