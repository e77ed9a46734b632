/*
 * Lets around advice resume archiveCategories_aroundBody2 from the argument array stored as state
 * at construction.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure3 extends AroundClosure {

	public MaterialIFImpl$AjcClosure3(Object args[]) {
        super(args);
    }

	@Override
	public Object run(Object args[]) {
		Object state[] = this.state;
        // State is read as receiver, then a boxed int, then a List, then the JoinPoint, and it
        // must be filled in that order.
        MaterialIFImpl.archiveCategories_aroundBody2((MaterialIFImpl)state[0], org.aspectj.runtime.internal.Conversions.intValue(state[1]), (List)state[2], (JoinPoint)state[3]);
        return null;
    }
}
