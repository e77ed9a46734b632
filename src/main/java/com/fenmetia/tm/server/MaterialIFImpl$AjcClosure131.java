/*
 * Replays an advised updateBomItemRelationship call through
 * updateBomItemRelationship_aroundBody130, passing two MaterialIFImpl references, a material
 * instance, an unboxed int and the join point from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure131 extends AroundClosure{

	public MaterialIFImpl$AjcClosure131(Object[] args){
		super(args);
	}

	public Object run(Object[] args){
		Object[] state = (Object[])this.state;
		// This body takes one more leading MaterialIFImpl parameter than bodies 108 and 110, so
		// the slot positions differ from theirs.
		MaterialIFImpl.updateBomItemRelationship_aroundBody130((MaterialIFImpl)state[0], (MaterialIFImpl)state[1], (MaterialInstance)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
		return null;
	}
}
