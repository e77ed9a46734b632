/*
 * Proceeds into deleteDailyReportQuestionSetting_aroundBody146 for around advice. The instance
 * comes from args[0] of run, while three ints and the JoinPoint come from state.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure147 extends AroundClosure {

	public DailyReportIFImpl$AjcClosure147(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		com.fenmetia.tm.server.DailyReportIFImpl
				.deleteDailyReportQuestionSetting_aroundBody146(
						(DailyReportIFImpl) args[0],
						Conversions.intValue(state[1]),
						Conversions.intValue(state[2]),
						Conversions.intValue(state[3]),
						(org.aspectj.lang.JoinPoint) state[4]);
		// state[0] is left unread, and null is returned because the body has no result.
		return null;
	}
}
