/*
 * Resumes an update-or-create call driven by two maps for an around advice through
 * ResourceIFImpl.updateOrCreateResourceUsagesByRUDataMap_aroundBody196, returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure197 extends AroundClosure {
	public ResourceIFImpl$AjcClosure197(
			Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from run's args[0]; the two Maps in state slots 2 and 3 are passed in
		// that order.
		ResourceIFImpl.
				 updateOrCreateResourceUsagesByRUDataMap_aroundBody196((ResourceIFImpl)args [0],
				 (Company)state [1], (Map)state [2], (Map)state [3],
				 (JoinPoint)state [4]);
		return null;
	}
}
