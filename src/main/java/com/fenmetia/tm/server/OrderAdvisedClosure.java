/*
 * An AspectJ AroundClosure whose run ignores its arguments, passes state slots 0 to 4 (instance,
 * int, list, int, join point) to a static CustomizedHomepageComponentIFImpl method and returns
 * null.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OrderAdvisedClosure extends AroundClosure {

	public OrderAdvisedClosure(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		CustomizedHomepageComponentIFImpl.updateCustomizedHomepageComponentOrderAdvised((CustomizedHomepageComponentIFImpl)state[0], Conversions.intValue(state[1]), (List)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
		return null;
	}
}
