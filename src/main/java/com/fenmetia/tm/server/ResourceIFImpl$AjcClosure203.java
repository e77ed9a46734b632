/*
 * Resumes a human-resource creation call for an around advice through
 * ResourceIFImpl.createNormalHumanResource_aroundBody202 and returns its int result boxed as an
 * Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure203 extends AroundClosure {
	public ResourceIFImpl$AjcClosure203(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from run's args[0]; state slots 2 and 3 are unboxed to ints, keeping
		// their order.
		int ajc$result = ResourceIFImpl.
				 createNormalHumanResource_aroundBody202((ResourceIFImpl)args [0],
				 (Company)state [1], Conversions.intValue(state[2]),
				 Conversions.intValue(state[3]),
				 (JoinPoint)state [4]);
		// The int result is boxed because run's return type is Object.
		return Conversions.intObject(ajc$result);
	}
}
