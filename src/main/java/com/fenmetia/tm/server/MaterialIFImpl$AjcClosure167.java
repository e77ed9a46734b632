/*
 * Resumes updateMaterialInstance_aroundBody166 when around advice proceeds, passing the user,
 * output buffer and component entry from state slots 1 to 3 and the join point from state[4].
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure167 extends AroundClosure {

	public MaterialIFImpl$AjcClosure167(
			Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Taken from the run arguments, so state[0] goes unread.
		MaterialIFImpl ajc$this = (MaterialIFImpl) args[0];
		User user = (User) state[1];
		StringBuilder buf = (StringBuilder) state[2];
		MaterialInstance componentEntry = (MaterialInstance) state[3];
		MaterialIFImpl.updateMaterialInstance_aroundBody166(ajc$this, user, buf,
				componentEntry, (JoinPoint) state[4]);
		return null;
	}
}
