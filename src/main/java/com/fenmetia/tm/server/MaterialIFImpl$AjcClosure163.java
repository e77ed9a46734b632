/*
 * Resumes createMaterialInstance_aroundBody162 with every argument, including the MaterialIFImpl
 * in state[0], taken from captured state. The int result is boxed with Conversions.intObject so
 * run can return it as an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure163 extends AroundClosure {

	public MaterialIFImpl$AjcClosure163(
			Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;

		MaterialInstance newEntry = (MaterialInstance) state[1];
		User user = (User) state[2];

		StringBuilder buf = (StringBuilder) state[3];
		// Unboxed from the Boolean held in state[4].
		boolean createBalance = Conversions.booleanValue(state[4]);

		return Conversions.intObject(MaterialIFImpl.createMaterialInstance_aroundBody162(
				(MaterialIFImpl) state[0], newEntry, user, buf, createBalance,
				(JoinPoint) state[5]));
	}
}
