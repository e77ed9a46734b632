/*
 * Passes an intercepted deleteDocServer call on to its static body method and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure283 extends AroundClosure {

	public DocIFImpl$AjcClosure283(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // The target is read from run's args[0]. The Company, the string and the JoinPoint come
	    // from state slots 1 to 3.
	    DocIFImpl.deleteDocServer_aroundBody282((DocIFImpl)args[0],(Company)state[1],(String)state[2],(JoinPoint)state[3]);
	    return null;
	}
}
