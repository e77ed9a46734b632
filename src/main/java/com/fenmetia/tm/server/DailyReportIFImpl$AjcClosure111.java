/*
 * Proceeds into createDailyReportMaterialSetting_aroundBody110 for around advice. The instance is
 * read from args[0] of run, the other arguments from state, and the int result is boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure111 extends AroundClosure {

	public DailyReportIFImpl$AjcClosure111(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Because args[0] supplies the instance, run must get a DailyReportIFImpl in its first
		// slot, or the cast throws ClassCastException.
		return Conversions
				.intObject(com.fenmetia.tm.server.DailyReportIFImpl
						.createDailyReportMaterialSetting_aroundBody110(
								(DailyReportIFImpl) args[0],
								Conversions.intValue(state[1]),
								(com.fenmetia.framework.common.CtuResourceBundle) state[2],
								Conversions.intValue(state[3]),
								(com.fenmetia.framework.servlet.FormSetting) state[4],
								(org.aspectj.lang.JoinPoint) state[5]));
	}
}
