/*
 * Passes an intercepted createKeyPairLog call on to its static body method and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure287 extends AroundClosure {

	public DocIFImpl$AjcClosure287(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // The target comes from run's args[0], while the Company and JoinPoint come from state
	    // slots 1 and 2.
	    DocIFImpl.createKeyPairLog_aroundBody286((DocIFImpl)args[0],(Company)state[1],(JoinPoint)state[2]);
	    return null;
	}
}
