/*
 * Replays an advised updateMaterialInstance call through updateMaterialInstance_aroundBody106,
 * reading every argument, the target included, from the stored state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure107 extends AroundClosure{

	public MaterialIFImpl$AjcClosure107(Object[] args){
		super(args);
	}

	public Object run(Object[] args){
		Object[] state = (Object[])this.state;
		// Same parameter shape as the closure for body 104, but here the target is state[0] and
		// the run arguments are ignored.
		MaterialIFImpl.updateMaterialInstance_aroundBody106((MaterialIFImpl)state[0], (User)state[1], (MaterialInstance)state[2], Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
		return null;
	}
}
