/*
 * Resumes an update-or-create resource usage call for an around advice through
 * ResourceIFImpl.doUpdateOrCreateResourceUsage_aroundBody194, returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure195 extends AroundClosure {
	public ResourceIFImpl$AjcClosure195(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 0 and 1 both hold ResourceIFImpl, which shifts Company to slot 2, the three Lists
		// to slots 3 to 5, and the JoinPoint to 6.
		ResourceIFImpl.
				 doUpdateOrCreateResourceUsage_aroundBody194((ResourceIFImpl)state [0],
				 (ResourceIFImpl)state [1], (Company)state [2], (List)state [3],
				 (List)state [4], (List)state [5], (JoinPoint)state [6]);
		return null;
	}
}
