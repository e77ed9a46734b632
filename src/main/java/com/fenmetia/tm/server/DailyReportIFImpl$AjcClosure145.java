/*
 * Lets around advice proceed into resequenceDailyReportQuestionSetting_aroundBody144, reading two
 * DailyReportIFImpl entries, two ints, a FormSetting and the JoinPoint from captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure145 extends AroundClosure {

	public DailyReportIFImpl$AjcClosure145(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		com.fenmetia.tm.server.DailyReportIFImpl
				.resequenceDailyReportQuestionSetting_aroundBody144(
						(DailyReportIFImpl) state[0],
						(DailyReportIFImpl) state[1],
						Conversions.intValue(state[2]),
						Conversions.intValue(state[3]),
						(com.fenmetia.framework.servlet.FormSetting) state[4],
						(org.aspectj.lang.JoinPoint) state[5]);
		// run returns null because the body yields nothing.
		return null;
	}
}
