/*
 * Runs deleteDailyReportMaterialSetting_aroundBody132 when around advice proceeds, reading all six
 * arguments, from the instance through the JoinPoint, from captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure133 extends AroundClosure {

	public DailyReportIFImpl$AjcClosure133(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The CtuResourceBundle sits at state[2], between the two ints, and the casts must follow
		// the body's parameter list.
		com.fenmetia.tm.server.DailyReportIFImpl
				.deleteDailyReportMaterialSetting_aroundBody132(
						(DailyReportIFImpl) state[0],
						Conversions.intValue(state[1]),
						(com.fenmetia.framework.common.CtuResourceBundle) state[2],
						Conversions.intValue(state[3]),
						(com.fenmetia.framework.servlet.FormSetting) state[4],
						(org.aspectj.lang.JoinPoint) state[5]);
		// Null stands in for the body's missing result.
		return null;
	}
}
