/*
 * Lets around advice resume createMaterialInstances_aroundBody34 using only the values stored as
 * state at construction, without reading the array passed to run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure35 extends AroundClosure {

	public MaterialIFImpl$AjcClosure35(Object args[]) {
        super(args);
    }

	@Override
	public Object run(Object args[]) {
		Object state[] = this.state;
        MaterialIFImpl.createMaterialInstances_aroundBody34((MaterialIFImpl)state[0], (User)state[1], (List)state[2], (JoinPoint)state[3]);
        return null;
    }
}
