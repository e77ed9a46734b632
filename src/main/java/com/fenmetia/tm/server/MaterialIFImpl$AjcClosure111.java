/*
 * Replays an advised updateBomItemRelationship call through
 * updateBomItemRelationship_aroundBody110, with every value, the target included, read from stored
 * state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure111 extends AroundClosure{

	public MaterialIFImpl$AjcClosure111(Object[] args){
		super(args);
	}

	public Object run(Object[] args){
		Object[] state = (Object[])this.state;
		// Unlike the closure for body 108, the target here is state[0]; slot 2 is unboxed to int.
		MaterialIFImpl.updateBomItemRelationship_aroundBody110((MaterialIFImpl)state[0], (MaterialInstance)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
		return null;
	}
}
