/*
 * Replays an advised createMaterialInstance call through createMaterialInstance_aroundBody146 and
 * returns its int result boxed by Conversions.intObject.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure147 extends AroundClosure{

	public MaterialIFImpl$AjcClosure147(Object[] args){
		super(args);
	}

	public Object run(Object[] args){
		Object[] state = (Object[])this.state;
		// Slots 0 to 6 are read in parameter order, with slot 5 unboxed to boolean; a body result
		// of 0 comes back as an Integer holding 0, not as null.
		return Conversions.intObject((MaterialIFImpl.createMaterialInstance_aroundBody146((MaterialIFImpl)state[0], (MaterialIFImpl)state[1], (MaterialInstance)state[2], (User)state[3], (StringBuilder)state[4], Conversions.booleanValue(state[5]), (JoinPoint)state[6])));
	}
}
