/*
 * Resumes a release-by-project-key call for an around advice by passing captured values to
 * ResourceIFImpl.releaseResourceUsagesByProjKey_aroundBody164, returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure165 extends AroundClosure {
	public ResourceIFImpl$AjcClosure165(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from run's args[0], and state[2] is unboxed to the int key.
		ResourceIFImpl.
				 releaseResourceUsagesByProjKey_aroundBody164((ResourceIFImpl)args [0],
				 (Company)state [1], (Conversions.intValue(state[2])),
				 (JoinPoint)state [3]);
		return null;
	}
}
