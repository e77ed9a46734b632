/*
 * Lets around advice resume updateMaterialInstance_aroundBody40 from the argument array stored as
 * state at construction.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure41 extends AroundClosure {

	public MaterialIFImpl$AjcClosure41(Object args[]) {
        super(args);
    }

	@Override
	public Object run(Object args[]) {
		Object state[] = this.state;
        // In this body the User comes before the StringBuilder and the MaterialInstance comes
        // last, so state must be filled in that order.
        MaterialIFImpl.updateMaterialInstance_aroundBody40((MaterialIFImpl)state[0], (MaterialIFImpl)state[1], (User)state[2], (StringBuilder)state[3], (MaterialInstance)state[4], (JoinPoint)state[5]);
        return null;
    }
}
