/*
 * Runs an updateActionProcess body for an intercepted call and returns null, as that body yields
 * nothing.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure833 extends AroundClosure {

	public MarsIFImpl$AjcClosure833(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// The receiver comes from args[0]; state supplies two ints and a string in slots 1 to 3.
		Object[] state = this.state;
		MarsIFImpl.updateActionProcess_aroundBody832((MarsIFImpl) args[0],
				Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String) state[3],
				(JoinPoint) state[4]);
		return null;
	}

}
