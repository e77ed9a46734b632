/*
 * Lets around advice proceed into the abandonTransmittal body. Unlike the sibling closure, it
 * takes the instance from state[0] rather than from run's arguments.
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocReportIFImpl$AjcClosure15 extends AroundClosure {
	public DocReportIFImpl$AjcClosure15(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		DocReportIFImpl.abandonTransmittal_aroundBody14(
				(com.fenmetia.tm.server.DocReportIFImpl) state[0], Conversions
						.intValue(state[1]),
				(org.aspectj.lang.JoinPoint) state[2]);
		// run must return an Object, so the void body yields null.
		return null;
	}
}
