/*
 * Lets around advice resume updateParentToInvalid_aroundBody42 from the argument array stored as
 * state at construction.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure43 extends AroundClosure {

	public MaterialIFImpl$AjcClosure43(Object args[]) {
        super(args);
    }

	@Override
	public Object run(Object args[]) {
		Object state[] = this.state;
        // Nine slots are read in this order: two MaterialIFImpl, a User, a MaterialInstance, an
        // int unboxed from slot 4, a CtuResourceBundle, a StringBuilder, a boolean unboxed from
        // slot 7, and the JoinPoint.
        MaterialIFImpl.updateParentToInvalid_aroundBody42((MaterialIFImpl)state[0], (MaterialIFImpl)state[1], (User)state[2], (MaterialInstance)state[3], org.aspectj.runtime.internal.Conversions.intValue(state[4]), (CtuResourceBundle)state[5], (StringBuilder)state[6], org.aspectj.runtime.internal.Conversions.booleanValue(state[7]), (JoinPoint)state[8]);
        return null;
    }
}
