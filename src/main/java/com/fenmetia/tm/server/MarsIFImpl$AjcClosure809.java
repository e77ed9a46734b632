/*
 * Runs a createActionStateDef body for an intercepted call and boxes its int result as the Object
 * that run returns.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure809 extends AroundClosure {

	public MarsIFImpl$AjcClosure809(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// The receiver is read from args[0]; state supplies an int in slot 1 and four strings in
		// slots 2 to 5.
		Object[] state = this.state;
		return Conversions.intObject(MarsIFImpl.createActionStateDef_aroundBody808(
				(MarsIFImpl) args[0], Conversions.intValue(state[1]), (String) state[2],
				(String) state[3], (String) state[4], (String) state[5],
				(JoinPoint) state[6]));
	}

}
