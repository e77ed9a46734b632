/*
 * Replays createLog_aroundBody150 from captured state: two MaterialIFImpl references, two ints
 * unboxed with Conversions.intValue, a message string and the join point, in that index order; run
 * returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure151 extends AroundClosure {

	public MaterialIFImpl$AjcClosure151(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		MaterialIFImpl.createLog_aroundBody150((MaterialIFImpl) state[0],
				(MaterialIFImpl) state[1], Conversions.intValue(state[2]),
				Conversions.intValue(state[3]), (String) state[4],
				(JoinPoint) state[5]);
		return null;
	}
}
