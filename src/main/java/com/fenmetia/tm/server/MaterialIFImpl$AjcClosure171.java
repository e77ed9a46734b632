/*
 * Resumes createLog_aroundBody170 with the MaterialIFImpl passed to proceed in args[0], two ints
 * unboxed from state[1] and state[2], the string in state[3] and the join point in state[4].
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure171 extends AroundClosure {

	public MaterialIFImpl$AjcClosure171(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		MaterialIFImpl.createLog_aroundBody170((MaterialIFImpl) args[0],
				Conversions.intValue(state[1]), Conversions.intValue(state[2]),
				(String) state[3], (JoinPoint) state[4]);
		return null;
	}
}
