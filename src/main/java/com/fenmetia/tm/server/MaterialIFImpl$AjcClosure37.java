/*
 * Lets around advice resume createMaterialInstance_aroundBody36 from stored state and return its
 * int result to the advice.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MaterialIFImpl$AjcClosure37 extends AroundClosure {

	public MaterialIFImpl$AjcClosure37(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object state[] = this.state;
		// Conversions.intObject boxes the int so it fits run's Object return type, while slot 5 is
		// unboxed to a boolean.
		return org.aspectj.runtime.internal.Conversions.intObject(MaterialIFImpl.createMaterialInstance_aroundBody36((MaterialIFImpl)state[0], (MaterialIFImpl)state[1], (MaterialInstance)state[2], (User)state[3], (StringBuilder)state[4], org.aspectj.runtime.internal.Conversions.booleanValue(state[5]), (JoinPoint)state[6]));
	}
}
