/*
 * Runs getDailyReportMaterials_aroundBody124 when around advice proceeds, taking the instance, two
 * ints and the JoinPoint from captured state and returning the body's result.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure125 extends AroundClosure {

	public DailyReportIFImpl$AjcClosure125(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Conversions.intValue unboxes the two numeric state entries back into int parameters.
		return com.fenmetia.tm.server.DailyReportIFImpl
				.getDailyReportMaterials_aroundBody124(
						(DailyReportIFImpl) state[0],
						Conversions.intValue(state[1]),
						Conversions.intValue(state[2]),
						(org.aspectj.lang.JoinPoint) state[3]);
	}
}
