/*
 * Lets around advice proceed into the abandonTransmittal body, using the instance from run's
 * args[0] and an int unboxed from state[1].
 */
package com.fenmetia.tm.server;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocReportIFImpl$AjcClosure13 extends AroundClosure {
	public DocReportIFImpl$AjcClosure13(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		DocReportIFImpl.abandonTransmittal_aroundBody12(
				(com.fenmetia.tm.server.DocReportIFImpl) args[0], Conversions
						.intValue(state[1]),
				(org.aspectj.lang.JoinPoint) state[2]);
		// The body returns void, so run has no result to box and returns null.
		return null;
	}
}
