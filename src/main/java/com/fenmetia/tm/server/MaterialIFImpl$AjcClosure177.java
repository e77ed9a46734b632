/*
 * Resumes addBomItems_aroundBody176 when around advice proceeds and returns null. The receiver
 * comes from the run arguments, and the user, item list and join point come from state slots 1 to
 * 3.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure177 extends AroundClosure {

	public MaterialIFImpl$AjcClosure177(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		MaterialIFImpl ajc$this = (MaterialIFImpl) args[0];
		User user = (User) state[1];
		List items = (List) state[2];
		MaterialIFImpl.addBomItems_aroundBody176(ajc$this, user, items, (JoinPoint) state[3]);
		return null;
	}
}
