/*
 * Wraps one pending createResourceReport call so around advice can resume it. The constructor
 * keeps the argument array as state, and run unpacks it into the method body and boxes the int
 * result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceReportIFImpl$AjcClosure1 extends AroundClosure {

	public ResourceReportIFImpl$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		ResourceReportIFImpl target = (ResourceReportIFImpl) args[0];
		Object[] state = (Object[]) this.state;
		// The instance comes from args[0], so state[0] is not read. Slots 1 to 7 hold the company,
		// the user, an int, a string, an int and two strings, and slot 8 holds the join point.
		return Conversions.intObject(ResourceReportIFImpl.createResourceReport_aroundBody0(target,
				(Company) state[1], (User) state[2],
				Conversions.intValue(state[3]), (String) state[4], Conversions.intValue(state[5]),
				(String) state[6], (String) state[7], (JoinPoint) state[8]));
	}
}
