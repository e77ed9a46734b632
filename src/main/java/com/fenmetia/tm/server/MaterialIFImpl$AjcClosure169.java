/*
 * Resumes updateMaterialInstance_aroundBody168 with all five arguments from captured state, the
 * MaterialIFImpl at state[0] and the join point at state[4]. It returns null, since the body
 * yields nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure169 extends AroundClosure {

	public MaterialIFImpl$AjcClosure169(
			Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;

		User user = (User) state[1];
		StringBuilder buf = (StringBuilder) state[2];
		MaterialInstance componentEntry = (MaterialInstance) state[3];
		MaterialIFImpl.updateMaterialInstance_aroundBody168((MaterialIFImpl) state[0], user,
				buf, componentEntry, (JoinPoint) state[4]);
		return null;
	}
}
