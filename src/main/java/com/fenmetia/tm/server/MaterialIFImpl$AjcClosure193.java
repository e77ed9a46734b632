/*
 * Resumes deleteMaterial_aroundBody192 entirely from captured state: the instance, user and
 * material instance at indices 0 to 2, an int unboxed from index 3 and the join point at 4. It
 * returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure193 extends AroundClosure {

	public MaterialIFImpl$AjcClosure193(
			Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		MaterialIFImpl.deleteMaterial_aroundBody192((MaterialIFImpl) state[0], (User) state[1],
				(MaterialInstance) state[2], Conversions.intValue(state[3]),
				(JoinPoint) state[4]);
		return null;
	}
}
