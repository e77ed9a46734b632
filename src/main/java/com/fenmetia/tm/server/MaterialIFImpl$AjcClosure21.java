/*
 * Lets around advice resume publishMaterialInstance_aroundBody20 from the argument array stored as
 * state at construction.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure21 extends AroundClosure {

	public MaterialIFImpl$AjcClosure21(Object args[]) {
        super(args);
    }

	@Override
	public Object run(Object args[]) {
		Object state[] = this.state;
        // Slots 0 and 1 both hold MaterialIFImpl instances. Slot 5 holds a boxed number, and
        // Conversions.intValue turns it back into the int parameter.
        MaterialIFImpl.publishMaterialInstance_aroundBody20((MaterialIFImpl)state[0], (MaterialIFImpl)state[1], (MaterialInstance)state[2], (User)state[3], (CtuResourceBundle)state[4], org.aspectj.runtime.internal.Conversions.intValue(state[5]), (JoinPoint)state[6]);
        return null;
    }
}
