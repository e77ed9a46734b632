/*
 * Resumes createMaterial_aroundBody18 from captured state: two MaterialIFImpl references, an int
 * unboxed from state[2], the user, resource bundle, material instance and join point. It boxes the
 * int result with Conversions.intObject, because run returns Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure19 extends AroundClosure {

	public MaterialIFImpl$AjcClosure19(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		return Conversions.intObject(MaterialIFImpl.createMaterial_aroundBody18(
				(MaterialIFImpl) state[0], (MaterialIFImpl) state[1],
				Conversions.intValue(state[2]), (User) state[3],
				(CtuResourceBundle) state[4], (MaterialInstance) state[5], (JoinPoint) state[6]));
	}
}
