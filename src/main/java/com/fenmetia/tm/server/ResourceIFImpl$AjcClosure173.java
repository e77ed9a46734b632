/*
 * Forwards a captured release-by-topic-key call to
 * ResourceIFImpl.releaseResourceUsagesByTopicKey_aroundBody172 when an around advice proceeds,
 * returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure173 extends AroundClosure {
	public ResourceIFImpl$AjcClosure173(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver is read from state[0], and the key in state[2] is unboxed to int.
		ResourceIFImpl.
				 releaseResourceUsagesByTopicKey_aroundBody172((ResourceIFImpl)state [0],
				 (Company)state [1], (Conversions.intValue(state[2])),
				 (JoinPoint)state [3]);
		return null;
	}
}
