/*
 * Resumes deleteMaterial_aroundBody190 with the instance passed to proceed in args[0], the user
 * and material instance from state[1] and state[2], an int unboxed from state[3] and the join
 * point from state[4].
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure191 extends AroundClosure {

	public MaterialIFImpl$AjcClosure191(
			Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		MaterialIFImpl.deleteMaterial_aroundBody190((MaterialIFImpl) args[0], (User) state[1],
				(MaterialInstance) state[2], Conversions.intValue(state[3]),
				(JoinPoint) state[4]);
		return null;
	}
}
