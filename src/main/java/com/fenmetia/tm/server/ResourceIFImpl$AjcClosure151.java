/*
 * Lets an around advice resume a release-by-project call by forwarding captured state to
 * ResourceIFImpl.releaseResourceUsagesByProject_aroundBody150, then returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure151 extends AroundClosure {
	public ResourceIFImpl$AjcClosure151(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver is read from state[0] here, unlike closures that take it from args[0].
		ResourceIFImpl.
				 releaseResourceUsagesByProject_aroundBody150((ResourceIFImpl)state [0],
				 (Company)state [1], (Project)state [2], (JoinPoint)state [3]);
		return null;
	}
}
