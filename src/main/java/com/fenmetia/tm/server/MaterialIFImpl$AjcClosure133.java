/*
 * Replays an advised createLog call through createLog_aroundBody132, passing six stored values,
 * with slots 2 and 3 unboxed to int.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure133 extends AroundClosure{

	public MaterialIFImpl$AjcClosure133(Object[] args){
		super(args);
	}

	public Object run(Object[] args){
		Object[] state = (Object[])this.state;
		// Nothing from the run argument array is used, and null is returned.
		MaterialIFImpl.createLog_aroundBody132((MaterialIFImpl)state[0], (MaterialIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String)state[4], (JoinPoint)state[5]);
		return null;
	}
}
