/*
 * Replays an advised updateParentToInvalid call through updateParentToInvalid_aroundBody122, with
 * all nine arguments read from stored state and none from the run argument array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure123 extends AroundClosure{

	public MaterialIFImpl$AjcClosure123(Object[] args){
		super(args);
	}

	public Object run(Object[] args){
		Object[] state = (Object[])this.state;
		// Slot 4 becomes an int and slot 7 a boolean; the StringBuilder in slot 6 is the caller's
		// own object, so text the body appends reaches that caller.
		MaterialIFImpl.updateParentToInvalid_aroundBody122((MaterialIFImpl)state[0], (MaterialIFImpl)state[1], (User)state[2], (MaterialInstance)state[3], Conversions.intValue(state[4]), (CtuResourceBundle)state[5], (StringBuilder)state[6], Conversions.booleanValue(state[7]), (JoinPoint)state[8]);
		return null;
	}
}
