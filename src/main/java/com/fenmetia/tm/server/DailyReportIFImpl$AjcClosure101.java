/*
 * Replays resequenceDailyReportEquipmentCategorySetting_aroundBody100 for around advice, taking
 * both DailyReportIFImpl operands, two ints and a FormSetting from the captured state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure101 extends AroundClosure {

	public DailyReportIFImpl$AjcClosure101(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		com.fenmetia.tm.server.DailyReportIFImpl
				.resequenceDailyReportEquipmentCategorySetting_aroundBody100(
						(DailyReportIFImpl) state[0],
						(DailyReportIFImpl) state[1],
						Conversions.intValue(state[2]),
						Conversions.intValue(state[3]),
						(com.fenmetia.framework.servlet.FormSetting) state[4],
						(org.aspectj.lang.JoinPoint) state[5]);
		// The body returns nothing, so run hands back null to fit the Object return type of
		// AroundClosure.run.
		return null;
	}
}
