/*
 * Resumes a release-by-resource-keys call for an around advice, passing captured values to
 * ResourceIFImpl.releaseResourceUsagesByResKeys_aroundBody186 and returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure187 extends AroundClosure {
	public ResourceIFImpl$AjcClosure187(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from run's args[0]; state[2] is unboxed to int and placed before the
		// List from state[3].
		ResourceIFImpl.
				 releaseResourceUsagesByResKeys_aroundBody186((ResourceIFImpl)args [0],
				 (Company)state [1], (Conversions.intValue(state[2])),
				 (List)state [3], (JoinPoint)state [4]);
		return null;
	}
}
