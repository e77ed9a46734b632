/*
 * Passes an intercepted deleteDocServer call on to its static body method, with all arguments
 * taken from the captured state. It returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure285 extends AroundClosure {

	public DocIFImpl$AjcClosure285(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // The state holds four entries: the target, the Company, one string and the JoinPoint.
	    DocIFImpl.deleteDocServer_aroundBody284((DocIFImpl)state[0],(Company)state[1],(String)state[2],(JoinPoint)state[3]);
	    return null;
	}
}
