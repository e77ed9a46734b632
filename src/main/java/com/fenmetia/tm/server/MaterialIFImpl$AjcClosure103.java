/*
 * Replays an advised createLog call: run unboxes the two int slots with Conversions.intValue and
 * hands all six stored values to createLog_aroundBody102.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure103 extends AroundClosure{

	public MaterialIFImpl$AjcClosure103(Object[] args){
		super(args);
	}

	public Object run(Object[] args){
		Object[] state = (Object[])this.state;
		// Slots 2 and 3 hold boxed ints; null is returned, so proceed gives the advice no value
		// back.
		MaterialIFImpl.createLog_aroundBody102((MaterialIFImpl)state[0], (MaterialIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String)state[4], (JoinPoint)state[5]);
		return null;
	}
}
