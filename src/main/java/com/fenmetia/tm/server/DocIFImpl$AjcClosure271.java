/*
 * Passes an intercepted createDocServer call on to its static body method. That method returns
 * nothing, so run always yields null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure271 extends AroundClosure {

	public DocIFImpl$AjcClosure271(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // The target comes from args[0] given to run, not from the captured state, so a proceed
	    // with another DocIFImpl redirects the call. The Company, ten strings and the JoinPoint in
	    // slot 12 are read from state.
	    DocIFImpl.createDocServer_aroundBody270((DocIFImpl)args[0],(Company)state[1],(String)state[2],(String)state[3],(String)state[4],(String)state[5],(String)state[6],(String)state[7],(String)state[8],(String)state[9],(String)state[10],(String)state[11],(JoinPoint)state[12]);
	    return null;
	}
}
