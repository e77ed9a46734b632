/*
 * Proceeds into getDailyReportMaterials_aroundBody122 for around advice, with the instance from
 * args[0] of run and two ints plus the JoinPoint from state.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure123 extends AroundClosure {

	public DailyReportIFImpl$AjcClosure123(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The result is returned without conversion, and state[0] is never read.
		return com.fenmetia.tm.server.DailyReportIFImpl
				.getDailyReportMaterials_aroundBody122(
						(DailyReportIFImpl) args[0],
						Conversions.intValue(state[1]),
						Conversions.intValue(state[2]),
						(org.aspectj.lang.JoinPoint) state[3]);
	}
}
