/*
 * Proceeds into getDailyReportMaterialQuantity_aroundBody126 for around advice. The instance comes
 * from args[0] of run, and two ints and the JoinPoint come from captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure127 extends AroundClosure {

	public DailyReportIFImpl$AjcClosure127(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The body's result is returned as is, so the advice receives whatever Object it produces.
		return com.fenmetia.tm.server.DailyReportIFImpl
				.getDailyReportMaterialQuantity_aroundBody126(
						(DailyReportIFImpl) args[0],
						Conversions.intValue(state[1]),
						Conversions.intValue(state[2]),
						(org.aspectj.lang.JoinPoint) state[3]);
	}
}
