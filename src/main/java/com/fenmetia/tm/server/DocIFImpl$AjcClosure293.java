/*
 * Passes an intercepted updateHasDocFlag call on to its static body method, reading the target and
 * every argument from captured state. It returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure293 extends AroundClosure {

	public DocIFImpl$AjcClosure293(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // The layout is the target in slot 0, ints in 1 to 3, a boolean in 4 and the JoinPoint in
	    // 5, six entries in all.
	    DocIFImpl.updateHasDocFlag_aroundBody292((DocIFImpl)state[0],Conversions.intValue(state[1]),Conversions.intValue(state[2]),Conversions.intValue(state[3]),Conversions.booleanValue(state[4]),(JoinPoint)state[5]);
	    return null;
	}
}
