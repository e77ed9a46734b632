/*
 * Forwards a captured release-by-task call to
 * ResourceIFImpl.releaseResourceUsagesByTask_aroundBody162 when an around advice proceeds; returns
 * null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure163 extends AroundClosure {
	public ResourceIFImpl$AjcClosure163(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver is read from state[0], Company from slot 1, and slot 2 is unboxed to int.
		ResourceIFImpl.
				 releaseResourceUsagesByTask_aroundBody162((ResourceIFImpl)state [0],
				 (Company)state [1], (Conversions.intValue(state[2])),
				 (JoinPoint)state [3]);
		return null;
	}
}
