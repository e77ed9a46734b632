/*
 * Runs the resetDefaultActionProcesses body for an intercepted call, with the receiver from
 * args[0] and an int unboxed from state slot 1, and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure837 extends AroundClosure {

	public MarsIFImpl$AjcClosure837(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		MarsIFImpl.resetDefaultActionProcesses_aroundBody836(
				(MarsIFImpl) args[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
		return null;
	}

}
