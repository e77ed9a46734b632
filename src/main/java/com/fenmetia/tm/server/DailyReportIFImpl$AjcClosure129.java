/*
 * Runs getDailyReportMaterialQuantity_aroundBody128 when around advice proceeds, reading the
 * instance, two ints and the JoinPoint entirely from captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure129 extends AroundClosure {

	public DailyReportIFImpl$AjcClosure129(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Because nothing is read from args, the instance is fixed at construction, and state must
		// hold four entries in this order.
		return com.fenmetia.tm.server.DailyReportIFImpl
				.getDailyReportMaterialQuantity_aroundBody128(
						(DailyReportIFImpl) state[0],
						Conversions.intValue(state[1]),
						Conversions.intValue(state[2]),
						(org.aspectj.lang.JoinPoint) state[3]);
	}
}
