/*
 * Resumes createLog_aroundBody172 entirely from captured state: the instance at index 0, two boxed
 * ints unboxed from indices 1 and 2, the string at 3 and the join point at 4.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure173 extends AroundClosure {

	public MaterialIFImpl$AjcClosure173(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		MaterialIFImpl.createLog_aroundBody172((MaterialIFImpl) state[0],
				Conversions.intValue(state[1]), Conversions.intValue(state[2]),
				(String) state[3], (JoinPoint) state[4]);
		return null;
	}
}
