/*
 * Runs resequenceDailyReportQuestionSetting_aroundBody142 when around advice proceeds, taking the
 * instance, two ints, a FormSetting and the JoinPoint from captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure143 extends AroundClosure {

	public DailyReportIFImpl$AjcClosure143(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Five state entries are read, indexes 0 to 4, and the args array is unused here.
		com.fenmetia.tm.server.DailyReportIFImpl
				.resequenceDailyReportQuestionSetting_aroundBody142(
						(DailyReportIFImpl) state[0],
						Conversions.intValue(state[1]),
						Conversions.intValue(state[2]),
						(com.fenmetia.framework.servlet.FormSetting) state[3],
						(org.aspectj.lang.JoinPoint) state[4]);
		return null;
	}
}
