/*
 * Resumes a release-by-task-keys call for an around advice by passing captured state to
 * ResourceIFImpl.releaseResourceUsagesByTaskKeys_aroundBody168, returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure169 extends AroundClosure {
	public ResourceIFImpl$AjcClosure169(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 0 and 1 both hold ResourceIFImpl, and the List in slot 3 is passed through uncast
		// beyond the raw List type.
		ResourceIFImpl.
				 releaseResourceUsagesByTaskKeys_aroundBody168((ResourceIFImpl)state [0],
				 (ResourceIFImpl)state [1], (Company)state [2],
				 (List)state [3], (JoinPoint)state [4]);
		return null;
	}
}
