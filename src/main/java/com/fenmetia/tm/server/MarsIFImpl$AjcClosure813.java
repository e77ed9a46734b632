/*
 * Runs an updateActionStateDef body for an intercepted call and returns null, since that body
 * yields no value.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure813 extends AroundClosure {

	public MarsIFImpl$AjcClosure813(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// The receiver comes from args[0]; state supplies one int and five strings in slots 1 to
		// 6, then the join point.
		Object[] state = this.state;
		MarsIFImpl.updateActionStateDef_aroundBody812((MarsIFImpl) args[0],
				Conversions.intValue(state[1]), (String) state[2], (String) state[3],
				(String) state[4], (String) state[5], (String) state[6],
				(JoinPoint) state[7]);
		return null;
	}

}
