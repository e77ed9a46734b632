/*
 * Runs a createActionProcess body for an intercepted call and returns null, as that body yields
 * nothing.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure817 extends AroundClosure {

	public MarsIFImpl$AjcClosure817(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// The receiver comes from args[0]; two ints and a string come from state slots 1 to 3.
		Object[] state = this.state;
		MarsIFImpl.createActionProcess_aroundBody816((MarsIFImpl) args[0],
				Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String) state[3],
				(JoinPoint) state[4]);
		return null;
	}

}
