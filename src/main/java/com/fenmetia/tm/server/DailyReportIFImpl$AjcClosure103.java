/*
 * Proceeds into batchDeleteDailyReportEquipmentCategorySetting_aroundBody102 for around advice,
 * reading the instance from the args passed to run and the other arguments from captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure103 extends AroundClosure {

	public DailyReportIFImpl$AjcClosure103(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// state[0] is skipped because the DailyReportIFImpl comes from args[0], so the caller of
		// run picks the instance, while slots 1 to 4 still come from state.
		com.fenmetia.tm.server.DailyReportIFImpl
				.batchDeleteDailyReportEquipmentCategorySetting_aroundBody102(
						(DailyReportIFImpl) args[0],
						Conversions.intValue(state[1]),
						Conversions.intValue(state[2]),
						(com.fenmetia.framework.servlet.FormSetting) state[3],
						(org.aspectj.lang.JoinPoint) state[4]);
		return null;
	}
}
