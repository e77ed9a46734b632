/*
 * Replays an advised publishMaterialInstance call through publishMaterialInstance_aroundBody126,
 * reading the target and all arguments from stored state slots 0 to 5.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure127 extends AroundClosure{

	public MaterialIFImpl$AjcClosure127(Object[] args){
		super(args);
	}

	public Object run(Object[] args){
		Object[] state = (Object[])this.state;
		// Slot 4 is unboxed to int, the resource bundle in slot 3 is passed on unchanged, and null
		// is returned to the advice.
		MaterialIFImpl.publishMaterialInstance_aroundBody126((MaterialIFImpl)state[0], (MaterialInstance)state[1], (User)state[2], (CtuResourceBundle)state[3], Conversions.intValue(state[4]), (JoinPoint)state[5]);
		return null;
	}
}
