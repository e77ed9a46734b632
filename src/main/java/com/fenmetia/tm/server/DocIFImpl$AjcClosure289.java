/*
 * Passes an intercepted createKeyPairLog call on to its static body method, using the captured
 * state for all arguments. It returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure289 extends AroundClosure {

	public DocIFImpl$AjcClosure289(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // State slot 0 is the target, slot 1 the Company and slot 2 the JoinPoint.
	    DocIFImpl.createKeyPairLog_aroundBody288((DocIFImpl)state[0],(Company)state[1],(JoinPoint)state[2]);
	    return null;
	}
}
