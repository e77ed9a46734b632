/*
 * Lets around advice resume updateMaterialInstances_aroundBody46. The receiver is read from the
 * array passed to run, and the other arguments come from stored state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure47 extends AroundClosure {

	public MaterialIFImpl$AjcClosure47(Object args[]) {
        super(args);
    }

	@Override
	public Object run(Object args[]) {
		Object state[] = this.state;
        // Slot 3 of state is unboxed to a boolean. The args array must hold a MaterialIFImpl at
        // index 0.
        MaterialIFImpl.updateMaterialInstances_aroundBody46((MaterialIFImpl)args[0], (User)state[1], (List)state[2], org.aspectj.runtime.internal.Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
        return null;
    }
}
