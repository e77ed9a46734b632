/*
 * Passes an intercepted updateDocServer call on to its static body method, with every argument
 * read from the captured state. It returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure281 extends AroundClosure {

	public DocIFImpl$AjcClosure281(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // The expected layout is the target in slot 0, the Company in 1, eleven strings in 2 to 12
	    // and the JoinPoint in 13, fourteen slots in all.
	    DocIFImpl.updateDocServer_aroundBody280((DocIFImpl)state[0],(Company)state[1],(String)state[2],(String)state[3],(String)state[4],(String)state[5],(String)state[6],(String)state[7],(String)state[8],(String)state[9],(String)state[10],(String)state[11],(String)state[12],(JoinPoint)state[13]);
	    return null;
	}
}
