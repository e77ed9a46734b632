/*
 * Resumes a release-by-task-keys call for an around advice through
 * ResourceIFImpl.releaseResourceUsagesByTaskKeys_aroundBody182, returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure183 extends AroundClosure {
	public ResourceIFImpl$AjcClosure183(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from run's args[0]; Company, List and JoinPoint come from state slots
		// 1 to 3.
		ResourceIFImpl.
				 releaseResourceUsagesByTaskKeys_aroundBody182((ResourceIFImpl)args [0],
				 (Company)state [1], (List)state [2], (JoinPoint)state [3]);
		return null;
	}
}
