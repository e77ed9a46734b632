/*
 * Passes a captured release-by-task-key call to
 * ResourceIFImpl.releaseResourceUsagesByTaskKey_aroundBody158 when an around advice proceeds,
 * returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure159 extends AroundClosure {
	public ResourceIFImpl$AjcClosure159(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// State slots 0 and 1 are both cast to ResourceIFImpl, and the key in slot 3 is unboxed to
		// int before the JoinPoint.
		ResourceIFImpl.
				 releaseResourceUsagesByTaskKey_aroundBody158((ResourceIFImpl)state [0],
				 (ResourceIFImpl)state [1], (Company)state [2],
				 (Conversions.intValue(state[3])), (JoinPoint)state [4]);
		return null;
	}
}
