/*
 * Resumes updateBomItems_aroundBody184 using only captured state, namely the instance, user, raw
 * item list and join point at indices 0 to 3, and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure185 extends AroundClosure {

	public MaterialIFImpl$AjcClosure185(
			Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		MaterialIFImpl.updateBomItems_aroundBody184((MaterialIFImpl) state[0], (User) state[1],
				(List) state[2], (JoinPoint) state[3]);
		return null;
	}
}
