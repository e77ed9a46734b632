/*
 * Lets around advice resume updateBomItemRelationship_aroundBody58 from the argument array stored
 * as state at construction.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure59 extends AroundClosure {

	public MaterialIFImpl$AjcClosure59(Object args[]) {
        super(args);
    }

	@Override
	public Object run(Object args[]) {
		Object state[] = this.state;
        // Two MaterialIFImpl slots lead, and slot 3 is unboxed to an int. Since the body is void,
        // run returns null.
        MaterialIFImpl.updateBomItemRelationship_aroundBody58((MaterialIFImpl)state[0], (MaterialIFImpl)state[1], (MaterialInstance)state[2], org.aspectj.runtime.internal.Conversions.intValue(state[3]), (JoinPoint)state[4]);
        return null;
    }
}
