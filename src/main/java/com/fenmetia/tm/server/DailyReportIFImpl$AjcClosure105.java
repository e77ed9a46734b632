/*
 * Runs batchDeleteDailyReportEquipmentCategorySetting_aroundBody104 when around advice proceeds,
 * pulling the instance, two ints, a FormSetting and the JoinPoint from the state array given to
 * the constructor.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure105 extends AroundClosure {

	public DailyReportIFImpl$AjcClosure105(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		com.fenmetia.tm.server.DailyReportIFImpl
				.batchDeleteDailyReportEquipmentCategorySetting_aroundBody104(
						(DailyReportIFImpl) state[0],
						Conversions.intValue(state[1]),
						Conversions.intValue(state[2]),
						(com.fenmetia.framework.servlet.FormSetting) state[3],
						(org.aspectj.lang.JoinPoint) state[4]);
		// Null is returned because the body has no result.
		return null;
	}
}
