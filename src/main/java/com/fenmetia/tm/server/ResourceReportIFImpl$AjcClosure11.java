/*
 * Resumes a deferred updateResourceReport call for around advice. The constructor stores the
 * fourteen-slot argument array, and run casts each slot back to its parameter type, calls the
 * method body and returns null because the body yields no value.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceReportIFImpl$AjcClosure11 extends AroundClosure {

	public ResourceReportIFImpl$AjcClosure11(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Here the instance is read from state[0], not from run's args. Ints are unboxed at slots
		// 3, 8 and 9.
		ResourceReportIFImpl.updateResourceReport_aroundBody10((ResourceReportIFImpl) state[0],
				(Company) state[1], (User) state[2],
				Conversions.intValue(state[3]), (ResourceReport) state[4], (String) state[5],
				(String) state[6], (String) state[7], Conversions.intValue(state[8]),
				Conversions.intValue(state[9]), (String) state[10], (String) state[11],
				(String) state[12], (JoinPoint) state[13]);
		return null;
	}
}
