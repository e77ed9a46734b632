/*
 * Forwards a captured release-by-topic call to
 * ResourceIFImpl.releaseResourceUsagesByTopic_aroundBody154 when an around advice proceeds,
 * returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure155 extends AroundClosure {
	public ResourceIFImpl$AjcClosure155(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from run's args[0], and the topic value in state[2] is unboxed to
		// int.
		ResourceIFImpl.
				 releaseResourceUsagesByTopic_aroundBody154((ResourceIFImpl)args [0],
				 (Company)state [1], (Conversions.intValue(state[2])),
				 (JoinPoint)state [3]);
		return null;
	}
}
