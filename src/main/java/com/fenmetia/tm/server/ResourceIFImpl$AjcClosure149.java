/*
 * Packs one call's arguments so an AspectJ around advice can resume it; run forwards them to
 * ResourceIFImpl.releaseResourceUsagesByProject_aroundBody148 and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure149 extends AroundClosure {
	public ResourceIFImpl$AjcClosure149(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from run's args[0], so a caller may substitute it; Company, Project
		// and JoinPoint come from state slots 1 to 3.
		ResourceIFImpl.
				 releaseResourceUsagesByProject_aroundBody148((ResourceIFImpl)args [0],
				 (Company)state [1], (Project)state [2], (JoinPoint)state [3]);
		return null;
	}
}
