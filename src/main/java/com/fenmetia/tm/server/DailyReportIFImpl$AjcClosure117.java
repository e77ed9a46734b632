/*
 * Runs updateDailyReportMaterialSetting_aroundBody116 when around advice proceeds, taking all six
 * arguments from captured state and boxing the int result to fit run's Object return type.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure117 extends AroundClosure {

	public DailyReportIFImpl$AjcClosure117(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The index order in state must match the body's parameter order: instance, int,
		// CtuResourceBundle, int, FormSetting, JoinPoint.
		return Conversions
				.intObject(com.fenmetia.tm.server.DailyReportIFImpl
						.updateDailyReportMaterialSetting_aroundBody116(
								(DailyReportIFImpl) state[0],
								Conversions.intValue(state[1]),
								(com.fenmetia.framework.common.CtuResourceBundle) state[2],
								Conversions.intValue(state[3]),
								(com.fenmetia.framework.servlet.FormSetting) state[4],
								(org.aspectj.lang.JoinPoint) state[5]));
	}
}
