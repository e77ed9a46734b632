/*
 * Proceeds into updateDailyReportMaterialSetting_aroundBody114 for around advice: the instance
 * comes from args[0] of run, the other five arguments from captured state, and the int result is
 * boxed through Conversions.intObject.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure115 extends AroundClosure {

	public DailyReportIFImpl$AjcClosure115(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// state[0] is not read, and only indexes 1 to 5 of state are used.
		return Conversions
				.intObject(com.fenmetia.tm.server.DailyReportIFImpl
						.updateDailyReportMaterialSetting_aroundBody114(
								(DailyReportIFImpl) args[0],
								Conversions.intValue(state[1]),
								(com.fenmetia.framework.common.CtuResourceBundle) state[2],
								Conversions.intValue(state[3]),
								(com.fenmetia.framework.servlet.FormSetting) state[4],
								(org.aspectj.lang.JoinPoint) state[5]));
	}
}
