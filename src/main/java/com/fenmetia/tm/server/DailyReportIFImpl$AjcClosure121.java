/*
 * Runs getDailyReportMaterial_aroundBody120 when around advice proceeds, reading the instance,
 * three ints and the JoinPoint from captured state and returning the body's result directly.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure121 extends AroundClosure {

	public DailyReportIFImpl$AjcClosure121(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The args array passed to run is not read here.
		return com.fenmetia.tm.server.DailyReportIFImpl
				.getDailyReportMaterial_aroundBody120(
						(DailyReportIFImpl) state[0],
						Conversions.intValue(state[1]),
						Conversions.intValue(state[2]),
						Conversions.intValue(state[3]),
						(org.aspectj.lang.JoinPoint) state[4]);
	}
}
