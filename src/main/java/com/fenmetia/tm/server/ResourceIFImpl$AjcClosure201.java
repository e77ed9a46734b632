/*
 * Resumes a human-resource creation call for an around advice through
 * ResourceIFImpl.createNormalHumanResource_aroundBody200 and returns its int result boxed as an
 * Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure201 extends AroundClosure {
	public ResourceIFImpl$AjcClosure201(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 0 and 1 hold ResourceIFImpl instances, and slots 3 and 4 are unboxed to ints in
		// that order.
		int ajc$result = ResourceIFImpl.
				 createNormalHumanResource_aroundBody200((ResourceIFImpl)state [0],
				 (ResourceIFImpl)state [1], (Company)state [2],
				 Conversions.intValue(state[3]),
				 Conversions.intValue(state[4]),
				 (JoinPoint)state [5]);
		// run must return Object, so the int result is boxed, for example 7 becomes an Integer
		// holding 7.
		return Conversions.intObject(ajc$result);
	}
}
