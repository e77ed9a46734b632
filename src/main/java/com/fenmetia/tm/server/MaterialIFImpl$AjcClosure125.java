/*
 * Replays an advised publishMaterialInstance call through publishMaterialInstance_aroundBody124,
 * taking the target from args[0] and the material instance, user, resource bundle, unboxed int and
 * join point from state slots 1 to 5.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure125 extends AroundClosure{

	public MaterialIFImpl$AjcClosure125(Object[] args){
		super(args);
	}

	public Object run(Object[] args){
		Object[] state = (Object[])this.state;
		// Here the material instance comes before the user, the reverse of the four-argument
		// publish closures, so their slot orders cannot be swapped.
		MaterialIFImpl.publishMaterialInstance_aroundBody124((MaterialIFImpl)args[0], (MaterialInstance)state[1], (User)state[2], (CtuResourceBundle)state[3], Conversions.intValue(state[4]), (JoinPoint)state[5]);
		return null;
	}
}
