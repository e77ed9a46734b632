/*
 * Resumes a release-by-topic-key call for an around advice by passing captured state to
 * ResourceIFImpl.releaseResourceUsagesByTopicKey_aroundBody152 and returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure153 extends AroundClosure {
	public ResourceIFImpl$AjcClosure153(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 0 and 1 both hold ResourceIFImpl instances, and slot 3 holds a boxed key that
		// Conversions.intValue unboxes to an int.
		ResourceIFImpl.
				 releaseResourceUsagesByTopicKey_aroundBody152((ResourceIFImpl)state [0],
				 (ResourceIFImpl)state [1], (Company)state [2],
				 (Conversions.intValue(state[3])), (JoinPoint)state [4]);
		return null;
	}
}
