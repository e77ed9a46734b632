/*
 * Replays an advised updateParentToInvalid call through updateParentToInvalid_aroundBody144,
 * taking every value, the target included, from state slots 0 to 7 and ignoring the run argument
 * array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure145 extends AroundClosure{

	public MaterialIFImpl$AjcClosure145(Object[] args){
		super(args);
	}

	public Object run(Object[] args){
		Object[] state = (Object[])this.state;
		// Same shape as the closure for body 142 except for where the target comes from; slot 3
		// becomes an int and slot 6 a boolean.
		MaterialIFImpl.updateParentToInvalid_aroundBody144((MaterialIFImpl)state[0], (User)state[1], (MaterialInstance)state[2], Conversions.intValue(state[3]), (CtuResourceBundle)state[4], (StringBuilder)state[5], Conversions.booleanValue(state[6]), (JoinPoint)state[7]);
		return null;
	}
}
