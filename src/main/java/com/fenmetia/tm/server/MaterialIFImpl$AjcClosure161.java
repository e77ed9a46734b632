/*
 * Resumes createMaterialInstance_aroundBody160 when around advice proceeds and hands back its int
 * result boxed by Conversions.intObject, because run must return an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MaterialIFImpl$AjcClosure161 extends AroundClosure {

	public MaterialIFImpl$AjcClosure161(
			Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;

		// The receiver comes from the run arguments, so the instance given to proceed replaces the
		// captured one and state[0] goes unread.
		MaterialIFImpl ajc$this = (MaterialIFImpl) args[0];

		MaterialInstance newEntry = (MaterialInstance) state[1];
		User user = (User) state[2];
		StringBuilder buf = (StringBuilder) state[3];
		// The flag is held as a Boolean in state[4] and is unboxed here.
		boolean createBalance = Conversions.booleanValue(state[4]);
		return Conversions.intObject(MaterialIFImpl.createMaterialInstance_aroundBody160(
				ajc$this, newEntry, user, buf, createBalance,
				(JoinPoint) state[5]));
	}
}
