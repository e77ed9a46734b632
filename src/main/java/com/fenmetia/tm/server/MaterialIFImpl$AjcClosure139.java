/*
 * Replays an advised createLog call through createLog_aroundBody138, passing two MaterialIFImpl
 * references, two ints unboxed from slots 2 and 3, a string and the join point.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure139 extends AroundClosure{

	public MaterialIFImpl$AjcClosure139(Object[] args){
		super(args);
	}

	public Object run(Object[] args){
		Object[] state = (Object[])this.state;
		// The run arguments are ignored, and null is returned.
		MaterialIFImpl.createLog_aroundBody138((MaterialIFImpl)state[0], (MaterialIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String)state[4], (JoinPoint)state[5]);
		return null;
	}
}
