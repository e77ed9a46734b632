/*
 * Replays an advised updateParentToInvalid call through updateParentToInvalid_aroundBody140,
 * reading eight stored state slots; unlike bodies 114 and 122 it takes no boolean, so slot 7 holds
 * the join point.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure141 extends AroundClosure{

	public MaterialIFImpl$AjcClosure141(Object[] args){
		super(args);
	}

	public Object run(Object[] args){
		Object[] state = (Object[])this.state;
		// Slot 4 is unboxed to int; the StringBuilder in slot 6 is shared with the caller, so
		// appended text reaches it.
		MaterialIFImpl.updateParentToInvalid_aroundBody140((MaterialIFImpl)state[0], (MaterialIFImpl)state[1], (User)state[2], (MaterialInstance)state[3], Conversions.intValue(state[4]), (CtuResourceBundle)state[5], (StringBuilder)state[6], (JoinPoint)state[7]);
		return null;
	}
}
