/*
 * Passes an intercepted createDocAccessListModLog call on to its static body method and returns
 * null. The StringBuilder is handed over as the same object, so anything the body appends is
 * visible to whoever built the state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure305 extends AroundClosure {

	public DocIFImpl$AjcClosure305(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // Slots 0 and 1 are both DocIFImpl, slot 2 the Company, slots 3 and 4 ints, slot 5 the
	    // StringBuilder and slot 6 the JoinPoint.
	    DocIFImpl.createDocAccessListModLog_aroundBody304((DocIFImpl)state[0],(DocIFImpl)state[1],(Company)state[2],Conversions.intValue(state[3]),Conversions.intValue(state[4]),(StringBuilder)state[5],(JoinPoint)state[6]);
	    return null;
	}
}
