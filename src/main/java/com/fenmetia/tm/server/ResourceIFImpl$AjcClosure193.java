/*
 * Forwards a captured update-or-create resource usage call to
 * ResourceIFImpl.doUpdateOrCreateResourceUsage_aroundBody192 when an around advice proceeds,
 * returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure193 extends AroundClosure {
	public ResourceIFImpl$AjcClosure193(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver is read from state[0]; the three Lists in slots 2 to 4 keep their order.
		ResourceIFImpl.
				 doUpdateOrCreateResourceUsage_aroundBody192((ResourceIFImpl)state [0],
				 (Company)state [1], (List)state [2], (List)state [3],
				 (List)state [4], (JoinPoint)state [5]);
		return null;
	}
}
