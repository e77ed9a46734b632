/*
 * Forwards a captured map-driven update-or-create call to
 * ResourceIFImpl.updateOrCreateResourceUsagesByRUDataMap_aroundBody198 when an around advice
 * proceeds, returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure199 extends AroundClosure {
	public ResourceIFImpl$AjcClosure199(
			Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver is read from state[0]; the Maps in slots 2 and 3 keep their order.
		ResourceIFImpl.
				 updateOrCreateResourceUsagesByRUDataMap_aroundBody198((ResourceIFImpl)state [0],
				 (Company)state [1], (Map)state [2], (Map)state [3],
				 (JoinPoint)state [4]);
		return null;
	}
}
