/*
 * Lets around advice resume publishMaterialInstances_aroundBody68. The receiver comes from the
 * array passed to run, and the User, List and JoinPoint come from stored state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure69 extends AroundClosure {

	public MaterialIFImpl$AjcClosure69(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object state[] = this.state;
		// The args array must hold a MaterialIFImpl at index 0.
		MaterialIFImpl.publishMaterialInstances_aroundBody68((MaterialIFImpl)args[0], (User)state[1], (List)state[2], (JoinPoint)state[3]);
		return null;
	}
}
