/*
 * Runs an updateActionProcess body for an intercepted call, reading the receiver, two unboxed
 * ints, a string and the join point from state slots 0 to 4, then returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure835 extends AroundClosure {

	public MarsIFImpl$AjcClosure835(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		MarsIFImpl.updateActionProcess_aroundBody834((MarsIFImpl) state[0],
				Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String) state[3],
				(JoinPoint) state[4]);
		return null;
	}

}
