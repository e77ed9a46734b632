/*
 * Lets around advice resume updateMaterialInstances_aroundBody48 using only stored state. The
 * array passed to run is not read.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure49 extends AroundClosure {

	public MaterialIFImpl$AjcClosure49(Object args[]) {
        super(args);
    }

	@Override
	public Object run(Object args[]) {
		Object state[] = this.state;
        // Slot 3 is unboxed to a boolean before the call, and since the body is void, run returns
        // null.
        MaterialIFImpl.updateMaterialInstances_aroundBody48((MaterialIFImpl)state[0], (User)state[1], (List)state[2], org.aspectj.runtime.internal.Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
        return null;
    }
}
