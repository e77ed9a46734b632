/*
 * Runs createDailyReportMaterialSetting_aroundBody112 when around advice proceeds. The instance,
 * ints, CtuResourceBundle, FormSetting and JoinPoint are read from captured state, and the int
 * result is boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure113 extends AroundClosure {

	public DailyReportIFImpl$AjcClosure113(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Every operand comes from state, which the constructor fixes, so repeated run calls pass
		// the same arguments each time.
		return Conversions
				.intObject(com.fenmetia.tm.server.DailyReportIFImpl
						.createDailyReportMaterialSetting_aroundBody112(
								(DailyReportIFImpl) state[0],
								Conversions.intValue(state[1]),
								(com.fenmetia.framework.common.CtuResourceBundle) state[2],
								Conversions.intValue(state[3]),
								(com.fenmetia.framework.servlet.FormSetting) state[4],
								(org.aspectj.lang.JoinPoint) state[5]));
	}
}
