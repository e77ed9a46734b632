/*
 * Proceeds into createDailyReportQuestionSetting_aroundBody106 for around advice: the
 * DailyReportIFImpl comes from args[0] of run, the rest from captured state, and
 * Conversions.intObject boxes the int result.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure107 extends AroundClosure {

	public DailyReportIFImpl$AjcClosure107(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// state[1] and state[3] hold boxed ints that Conversions.intValue unboxes, and state[0] is
		// not read.
		return Conversions
				.intObject(com.fenmetia.tm.server.DailyReportIFImpl
						.createDailyReportQuestionSetting_aroundBody106(
								(DailyReportIFImpl) args[0],
								Conversions.intValue(state[1]),
								(com.fenmetia.framework.common.CtuResourceBundle) state[2],
								Conversions.intValue(state[3]),
								(com.fenmetia.framework.servlet.FormSetting) state[4],
								(org.aspectj.lang.JoinPoint) state[5]));
	}
}
