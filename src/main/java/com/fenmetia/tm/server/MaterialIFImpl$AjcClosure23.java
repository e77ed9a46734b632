/*
 * Lets around advice resume createMaterials_aroundBody22. The User, List and JoinPoint come from
 * stored state, but the receiver is read from the array passed to run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure23 extends AroundClosure {

	public MaterialIFImpl$AjcClosure23(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object state[] = this.state;
		// The args array passed to run must therefore hold a MaterialIFImpl at index 0.
		MaterialIFImpl.createMaterials_aroundBody22((MaterialIFImpl)args[0], (User)state[1], (List)state[2], (JoinPoint)state[3]);
		return null;
	}
}
