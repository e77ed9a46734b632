/*
 * Replays an advised publishMaterialInstance call through publishMaterialInstance_aroundBody118
 * using only stored state, with the target in slot 0.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure119 extends AroundClosure{

	public MaterialIFImpl$AjcClosure119(Object[] args){
		super(args);
	}

	public Object run(Object[] args){
		Object[] state = (Object[])this.state;
		// Same argument shape as the closure for body 116 except for where the target comes from;
		// slot 3 is unboxed to int.
		MaterialIFImpl.publishMaterialInstance_aroundBody118((MaterialIFImpl)state[0], (User)state[1], (MaterialInstance)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
		return null;
	}
}
