/*
 * Lets around advice resume updateCategorySeqNos_aroundBody6 using only the values stored as state
 * at construction.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure7 extends AroundClosure {

	public MaterialIFImpl$AjcClosure7(Object args[]) {
        super(args);
    }

	@Override
	public Object run(Object args[]) {
		Object state[] = this.state;
        // Slot 1 is unboxed to an int, and the two List slots follow in the order the body
        // expects.
        MaterialIFImpl.updateCategorySeqNos_aroundBody6((MaterialIFImpl)state[0], org.aspectj.runtime.internal.Conversions.intValue(state[1]), (List)state[2], (List)state[3], (JoinPoint)state[4]);
        return null;
    }
}
