/*
 * Forwards a captured release-by-task-keys call to
 * ResourceIFImpl.releaseResourceUsagesByTaskKeys_aroundBody184 when an around advice proceeds,
 * returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure185 extends AroundClosure {
	public ResourceIFImpl$AjcClosure185(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Each value, including the receiver in state[0], is read from the captured state array.
		ResourceIFImpl.
				 releaseResourceUsagesByTaskKeys_aroundBody184((ResourceIFImpl)state [0],
				 (Company)state [1], (List)state [2], (JoinPoint)state [3]);
		return null;
	}
}
