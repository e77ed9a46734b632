/*
 * Resumes deleteBOMSubItemsOfMaterialInstance_aroundBody186 with two MaterialIFImpl references
 * from state[0] and state[1], the material instance from state[2] and the join point from
 * state[3], and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure187 extends AroundClosure {

	public MaterialIFImpl$AjcClosure187(
			Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		MaterialIFImpl.deleteBOMSubItemsOfMaterialInstance_aroundBody186(
				(MaterialIFImpl) state[0], (MaterialIFImpl) state[1],
				(MaterialInstance) state[2], (JoinPoint) state[3]);
		return null;
	}
}
