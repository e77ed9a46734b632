/*
 * Lets around advice resume createLog_aroundBody44 from the argument array stored as state at
 * construction.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure45 extends AroundClosure {

	public MaterialIFImpl$AjcClosure45(Object args[]) {
        super(args);
    }

	@Override
	public Object run(Object args[]) {
		Object state[] = this.state;
        // Slots 2 and 3 are each unboxed to int before the String and JoinPoint slots are cast, so
        // their order must match the body's parameters.
        MaterialIFImpl.createLog_aroundBody44((MaterialIFImpl)state[0], (MaterialIFImpl)state[1], org.aspectj.runtime.internal.Conversions.intValue(state[2]), org.aspectj.runtime.internal.Conversions.intValue(state[3]), (String)state[4], (JoinPoint)state[5]);
        return null;
    }
}
