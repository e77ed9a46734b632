/*
 * Resumes a release-by-topic call for an around advice by forwarding captured state to
 * ResourceIFImpl.releaseResourceUsagesByTopic_aroundBody156; returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure157 extends AroundClosure {
	public ResourceIFImpl$AjcClosure157(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Each value, including the receiver in state[0], is read from the captured state, and
		// slot 2 is unboxed.
		ResourceIFImpl.
				 releaseResourceUsagesByTopic_aroundBody156((ResourceIFImpl)state [0],
				 (Company)state [1], (Conversions.intValue(state[2])),
				 (JoinPoint)state [3]);
		return null;
	}
}
