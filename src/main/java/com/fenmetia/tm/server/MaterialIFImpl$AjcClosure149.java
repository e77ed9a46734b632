/*
 * Replays an advised updateBomItemRelationship call through
 * updateBomItemRelationship_aroundBody148, passing two MaterialIFImpl references, a material
 * instance, an int unboxed from slot 3 and the join point.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure149 extends AroundClosure{

	public MaterialIFImpl$AjcClosure149(Object[] args){
		super(args);
	}

	public Object run(Object[] args){
		Object[] state = (Object[])this.state;
		// The run arguments are unused, and null is returned whatever the body does.
		MaterialIFImpl.updateBomItemRelationship_aroundBody148((MaterialIFImpl)state[0], (MaterialIFImpl)state[1], (MaterialInstance)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
		return null;
	}
}
