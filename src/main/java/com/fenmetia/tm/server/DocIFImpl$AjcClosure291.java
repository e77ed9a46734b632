/*
 * Passes an intercepted updateHasDocFlag call on to its static body method and returns null, since
 * that method has no result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure291 extends AroundClosure {

	public DocIFImpl$AjcClosure291(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // The target is taken from run's args[0]. Three ints in state slots 1 to 3 and a boolean
	    // in slot 4 are unboxed, and slot 5 supplies the JoinPoint.
	    DocIFImpl.updateHasDocFlag_aroundBody290((DocIFImpl)args[0],Conversions.intValue(state[1]),Conversions.intValue(state[2]),Conversions.intValue(state[3]),Conversions.booleanValue(state[4]),(JoinPoint)state[5]);
	    return null;
	}
}
