/*
 * Replays an advised publishMaterialInstance call through publishMaterialInstance_aroundBody116,
 * taking the target from args[0] and the rest from state slots 1 to 4.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure117 extends AroundClosure{

	public MaterialIFImpl$AjcClosure117(Object[] args){
		super(args);
	}

	public Object run(Object[] args){
		Object[] state = (Object[])this.state;
		// state[0] is not read here; slot 3 is unboxed to int before the call.
		MaterialIFImpl.publishMaterialInstance_aroundBody116((MaterialIFImpl)args[0], (User)state[1], (MaterialInstance)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
		return null;
	}
}
