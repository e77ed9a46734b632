/*
 * Continues a setFreqForUser call under around advice. The instance comes from run's args, while
 * the three ints and the boolean are unboxed from stored slots 1 to 4.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceReportIFImpl$AjcClosure27 extends AroundClosure {

	public ResourceReportIFImpl$AjcClosure27(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		ResourceReportIFImpl target = (ResourceReportIFImpl) args[0];
		Object[] state = (Object[]) this.state;
		// Slot 5 holds the join point handed to the body; state[0] is not read here.
		ResourceReportIFImpl.setFreqForUser_aroundBody26(target, Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), Conversions.intValue(state[3]),
				Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
		return null;
	}
}
