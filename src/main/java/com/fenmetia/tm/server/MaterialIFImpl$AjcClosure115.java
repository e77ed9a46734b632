/*
 * Replays an advised updateParentToInvalid call through updateParentToInvalid_aroundBody114,
 * reading nine stored values from state in the body's parameter order.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure115 extends AroundClosure{

	public MaterialIFImpl$AjcClosure115(Object[] args){
		super(args);
	}

	public Object run(Object[] args){
		Object[] state = (Object[])this.state;
		// Slot 4 is unboxed to int and slot 7 to boolean; the StringBuilder in slot 6 is passed as
		// the same object, so text the body appends is seen by whoever holds it.
		MaterialIFImpl.updateParentToInvalid_aroundBody114((MaterialIFImpl)state[0], (MaterialIFImpl)state[1], (User)state[2], (MaterialInstance)state[3], Conversions.intValue(state[4]), (CtuResourceBundle)state[5], (StringBuilder)state[6], Conversions.booleanValue(state[7]), (JoinPoint)state[8]);
		return null;
	}
}
