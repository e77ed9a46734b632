/*
 * Resumes a setFreqForUser call entirely from the stored array: the instance in slot 0, three
 * ints, a boolean and the join point.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceReportIFImpl$AjcClosure29 extends AroundClosure {

	public ResourceReportIFImpl$AjcClosure29(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Returns null after the call because the body produces no value.
		ResourceReportIFImpl.setFreqForUser_aroundBody28((ResourceReportIFImpl) state[0],
				Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), Conversions.intValue(state[3]),
				Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
		return null;
	}
}
