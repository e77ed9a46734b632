/*
 * Forwards a captured release-by-resource-keys call to
 * ResourceIFImpl.releaseResourceUsagesByResKeys_aroundBody188 when an around advice proceeds,
 * returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure189 extends AroundClosure {
	public ResourceIFImpl$AjcClosure189(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver is read from state[0]; slot 2 is unboxed to int, then the List and
		// JoinPoint follow in slots 3 and 4.
		ResourceIFImpl.
				 releaseResourceUsagesByResKeys_aroundBody188((ResourceIFImpl)state [0],
				 (Company)state [1], (Conversions.intValue(state[2])),
				 (List)state [3], (JoinPoint)state [4]);
		return null;
	}
}
