/*
 * An AspectJ AroundClosure whose run takes the instance from its first argument and state slots 1
 * to 4 (int, list, int, join point), passes them to a static CustomizedHomepageComponentIFImpl
 * method and returns null.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OrderBodyClosure extends AroundClosure {

	public OrderBodyClosure(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		CustomizedHomepageComponentIFImpl.updateCustomizedHomepageComponentOrderBody((CustomizedHomepageComponentIFImpl)args[0], Conversions.intValue(state[1]), (List)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
		return null;
	}
}
