/*
 * Resumes deleteBOMSubItemsOfMaterialInstance_aroundBody194 with the receiver from the run
 * arguments, the material instance from state[1] and the join point from state[2]. state[0] is not
 * read, and null is returned.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure195 extends AroundClosure {

	public MaterialIFImpl$AjcClosure195(
			Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		MaterialIFImpl.deleteBOMSubItemsOfMaterialInstance_aroundBody194(
				(MaterialIFImpl) args[0], (MaterialInstance) state[1],
				(JoinPoint) state[2]);
		return null;
	}
}
