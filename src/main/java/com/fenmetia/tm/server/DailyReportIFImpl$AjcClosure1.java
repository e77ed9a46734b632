/*
 * Lets around advice proceed into getDailyReportActualFinishedRate_aroundBody0: run unpacks six
 * captured state entries, unboxes the three int arguments, and boxes the body's float result with
 * Conversions.floatObject.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure1 extends AroundClosure {

	public DailyReportIFImpl$AjcClosure1(Object[] args) {
		super(args);
	}

	/**
	 * The args parameter is ignored, so every argument comes from state as it was set by the
	 * constructor.
	 */
	public Object run(Object[] args) {
		Object[] state = this.state;
		return Conversions
				.floatObject(com.fenmetia.tm.server.DailyReportIFImpl
						.getDailyReportActualFinishedRate_aroundBody0(
								(DailyReportIFImpl) state[0],
								(DailyReportIFImpl) state[1],
								Conversions.intValue(state[2]),
								Conversions.intValue(state[3]),
								Conversions.intValue(state[4]),
								(org.aspectj.lang.JoinPoint) state[5]));
	}
}
