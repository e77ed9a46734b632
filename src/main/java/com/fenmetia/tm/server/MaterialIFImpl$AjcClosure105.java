/*
 * Replays an advised updateMaterialInstance call through updateMaterialInstance_aroundBody104,
 * taking the target from the run argument array and the remaining values from stored state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure105 extends AroundClosure{

	public MaterialIFImpl$AjcClosure105(Object[] args){
		super(args);
	}

	public Object run(Object[] args){
		Object[] state = (Object[])this.state;
		// state[0] is skipped because args[0] supplies the target; slot 3 is unboxed to boolean
		// with Conversions.booleanValue.
		MaterialIFImpl.updateMaterialInstance_aroundBody104((MaterialIFImpl)args[0], (User)state[1], (MaterialInstance)state[2], Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
		return null;
	}
}
