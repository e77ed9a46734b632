/*
 * Replays an advised createMaterialInstance call through createMaterialInstance_aroundBody128 and
 * returns its int result, boxed with Conversions.intObject so it fits the Object return type of
 * run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure129 extends AroundClosure{

	public MaterialIFImpl$AjcClosure129(Object[] args){
		super(args);
	}

	public Object run(Object[] args){
		Object[] state = (Object[])this.state;
		// Slot 5 is unboxed to boolean; if the body returns 7, run returns an Integer holding 7,
		// which the advice can unbox again.
		return Conversions.intObject((MaterialIFImpl.createMaterialInstance_aroundBody128((MaterialIFImpl)state[0], (MaterialIFImpl)state[1], (MaterialInstance)state[2], (User)state[3], (StringBuilder)state[4], Conversions.booleanValue(state[5]), (JoinPoint)state[6])));
	}
}
