/*
 * Proceeds into getDailyReportMaterial_aroundBody118 for around advice. The instance comes from
 * args[0] of run, three ints and the JoinPoint come from state, and the body's result is returned
 * unchanged.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure119 extends AroundClosure {

	public DailyReportIFImpl$AjcClosure119(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Only state slots 1 to 4 are read, because the instance slot is taken from the caller's
		// args instead.
		return com.fenmetia.tm.server.DailyReportIFImpl
				.getDailyReportMaterial_aroundBody118(
						(DailyReportIFImpl) args[0],
						Conversions.intValue(state[1]),
						Conversions.intValue(state[2]),
						Conversions.intValue(state[3]),
						(org.aspectj.lang.JoinPoint) state[4]);
	}
}
