/*
 * Replays an advised updateBomItemRelationship call: the target comes from args[0], and the
 * material instance and an unboxed int come from state slots 1 and 2.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure109 extends AroundClosure{

	public MaterialIFImpl$AjcClosure109(Object[] args){
		super(args);
	}

	public Object run(Object[] args){
		Object[] state = (Object[])this.state;
		// Slot 0 of state is not read; reordering the slots would make a cast throw
		// ClassCastException.
		MaterialIFImpl.updateBomItemRelationship_aroundBody108((MaterialIFImpl)args[0], (MaterialInstance)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
		return null;
	}
}
