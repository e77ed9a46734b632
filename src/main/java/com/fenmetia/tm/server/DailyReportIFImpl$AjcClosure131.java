/*
 * Proceeds into deleteDailyReportMaterialSetting_aroundBody130 for around advice, with the
 * instance from args[0] of run and the int, CtuResourceBundle, int, FormSetting and JoinPoint from
 * captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure131 extends AroundClosure {

	public DailyReportIFImpl$AjcClosure131(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		com.fenmetia.tm.server.DailyReportIFImpl
				.deleteDailyReportMaterialSetting_aroundBody130(
						(DailyReportIFImpl) args[0],
						Conversions.intValue(state[1]),
						(com.fenmetia.framework.common.CtuResourceBundle) state[2],
						Conversions.intValue(state[3]),
						(com.fenmetia.framework.servlet.FormSetting) state[4],
						(org.aspectj.lang.JoinPoint) state[5]);
		// The body returns nothing, so null is the closure's result.
		return null;
	}
}
