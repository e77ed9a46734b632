/*
 * Replays an advised createLog call through createLog_aroundBody120, passing six stored values
 * from state slots 0 to 5 in order.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure121 extends AroundClosure{

	public MaterialIFImpl$AjcClosure121(Object[] args){
		super(args);
	}

	public Object run(Object[] args){
		Object[] state = (Object[])this.state;
		// Slots 2 and 3 are unboxed to int with Conversions.intValue; the run arguments are
		// ignored.
		MaterialIFImpl.createLog_aroundBody120((MaterialIFImpl)state[0], (MaterialIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String)state[4], (JoinPoint)state[5]);
		return null;
	}
}
