/*
 * Proceeds into batchUpdateDailyReport_aroundBody12 for around advice. The instance comes from
 * args[0] of run, while a Company, a User, an int, a FormSetting, a raw List and the JoinPoint
 * come from state.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure13 extends AroundClosure {

	public DailyReportIFImpl$AjcClosure13(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// state[0] is not read, and the result is returned unconverted.
		return com.fenmetia.tm.server.DailyReportIFImpl
				.batchUpdateDailyReport_aroundBody12((DailyReportIFImpl) args[0],
						(com.fenmetia.tm.data.Company) state[1],
						(com.fenmetia.tm.data.User) state[2],
						Conversions.intValue(state[3]),
						(com.fenmetia.framework.servlet.FormSetting) state[4],
						(List) state[5], (org.aspectj.lang.JoinPoint) state[6]);
	}
}
