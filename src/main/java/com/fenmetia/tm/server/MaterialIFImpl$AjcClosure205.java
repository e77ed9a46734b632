/*
 * Lets around advice resume disableMaterialInstance_aroundBody204 from the argument array that is
 * stored as state when the closure is built.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure205 extends AroundClosure {

	public MaterialIFImpl$AjcClosure205(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object state[] = this.state;
		// Unless state holds the receiver, User, MaterialInstance, String and JoinPoint in that
		// order, these casts throw ClassCastException.
		MaterialIFImpl.disableMaterialInstance_aroundBody204((MaterialIFImpl)state[0], (User)state[1], (MaterialInstance)state[2], (String)state[3], (JoinPoint)state[4]);
		return null;
	}
}
