/*
 * Runs a createNonDefaultActionProcesses body for an intercepted call and returns null, since that
 * body yields nothing.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure821 extends AroundClosure {

	public MarsIFImpl$AjcClosure821(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// The receiver comes from args[0]; state gives an int in slot 1 and a raw List in slot 2,
		// whose element type is not checked here.
		Object[] state = this.state;
		MarsIFImpl.createNonDefaultActionProcesses_aroundBody820(
				(MarsIFImpl) args[0], Conversions.intValue(state[1]), (List) state[2],
				(JoinPoint) state[3]);
		return null;
	}

}
