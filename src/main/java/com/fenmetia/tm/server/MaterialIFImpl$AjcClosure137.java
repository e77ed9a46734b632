/*
 * Replays an advised updateBomItemRelationship call through
 * updateBomItemRelationship_aroundBody136, using five stored state slots and ignoring the run
 * argument array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure137 extends AroundClosure{

	public MaterialIFImpl$AjcClosure137(Object[] args){
		super(args);
	}

	public Object run(Object[] args){
		Object[] state = (Object[])this.state;
		// Slot 3 is unboxed to int, and null is returned to the advice.
		MaterialIFImpl.updateBomItemRelationship_aroundBody136((MaterialIFImpl)state[0], (MaterialIFImpl)state[1], (MaterialInstance)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
		return null;
	}
}
