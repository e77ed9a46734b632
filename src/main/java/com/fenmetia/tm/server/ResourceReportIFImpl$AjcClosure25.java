/*
 * Resumes a setFreqResourceReportForUser call from a stored array. The array holds the instance in
 * slot 0, then a company, two ints, a boolean and the join point.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceReportIFImpl$AjcClosure25 extends AroundClosure {

	public ResourceReportIFImpl$AjcClosure25(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// run ignores its own args and returns null after the body finishes.
		ResourceReportIFImpl.setFreqResourceReportForUser_aroundBody24((ResourceReportIFImpl) state[0],
				(Company) state[1],
				Conversions.intValue(state[2]), Conversions.intValue(state[3]),
				Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
		return null;
	}
}
