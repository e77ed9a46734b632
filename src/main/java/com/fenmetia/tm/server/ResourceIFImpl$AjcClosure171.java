/*
 * Resumes a release-by-topic-key call for an around advice, forwarding captured values to
 * ResourceIFImpl.releaseResourceUsagesByTopicKey_aroundBody170 and returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure171 extends AroundClosure {
	public ResourceIFImpl$AjcClosure171(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from run's args[0], and state[2] is unboxed to the int key.
		ResourceIFImpl.
				 releaseResourceUsagesByTopicKey_aroundBody170((ResourceIFImpl)args [0],
				 (Company)state [1], (Conversions.intValue(state[2])),
				 (JoinPoint)state [3]);
		return null;
	}
}
