/*
 * Resumes an update-or-create resource usage call for an around advice through
 * ResourceIFImpl.doUpdateOrCreateResourceUsage_aroundBody190, returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure191 extends AroundClosure {
	public ResourceIFImpl$AjcClosure191(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from run's args[0]; three Lists in state slots 2 to 4 are passed in
		// order.
		ResourceIFImpl.
				 doUpdateOrCreateResourceUsage_aroundBody190((ResourceIFImpl)args [0],
				 (Company)state [1], (List)state [2], (List)state [3],
				 (List)state [4], (JoinPoint)state [5]);
		return null;
	}
}
