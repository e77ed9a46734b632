/*
 * Resumes disableMaterialInstance_aroundBody202 with the instance passed to proceed in args[0],
 * the user and material instance from state[1] and state[2], a string from state[3] and the join
 * point from state[4]. It returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure203 extends AroundClosure {

	public MaterialIFImpl$AjcClosure203(
			Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		MaterialIFImpl.disableMaterialInstance_aroundBody202((MaterialIFImpl) args[0], (User) state[1],
				(MaterialInstance) state[2], (String) state[3],
				(JoinPoint) state[4]);
		return null;
	}
}
