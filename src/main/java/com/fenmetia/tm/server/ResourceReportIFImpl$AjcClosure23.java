/*
 * Carries one setFreqResourceReportForUser call so around advice can proceed. run takes the
 * instance from its args and takes the company, two ints and a flag from the stored array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceReportIFImpl$AjcClosure23 extends AroundClosure {

	public ResourceReportIFImpl$AjcClosure23(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		ResourceReportIFImpl target = (ResourceReportIFImpl) args[0];
		Object[] state = (Object[]) this.state;
		// The two ints and the boolean are unboxed from their wrapper objects before the call.
		ResourceReportIFImpl.setFreqResourceReportForUser_aroundBody22(target, (Company) state[1],
				Conversions.intValue(state[2]), Conversions.intValue(state[3]),
				Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
		return null;
	}
}
