/*
 * Resumes deleteBOMSubItemsOfMaterialInstance_aroundBody196 with the instance, material instance
 * and join point read from state indices 0 to 2. The run arguments are ignored, and null is
 * returned.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure197 extends AroundClosure {

	public MaterialIFImpl$AjcClosure197(
			Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		MaterialIFImpl.deleteBOMSubItemsOfMaterialInstance_aroundBody196(
				(MaterialIFImpl) state[0], (MaterialInstance) state[1],
				(JoinPoint) state[2]);
		return null;
	}
}
