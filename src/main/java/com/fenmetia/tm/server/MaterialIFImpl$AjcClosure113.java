/*
 * Replays an advised createLog call through createLog_aroundBody112, taking two MaterialIFImpl
 * references, two unboxed ints, a string and the join point from state slots 0 to 5.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure113 extends AroundClosure{

	public MaterialIFImpl$AjcClosure113(Object[] args){
		super(args);
	}

	public Object run(Object[] args){
		Object[] state = (Object[])this.state;
		// The run argument array is unused, and null is returned.
		MaterialIFImpl.createLog_aroundBody112((MaterialIFImpl)state[0], (MaterialIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String)state[4], (JoinPoint)state[5]);
		return null;
	}
}
