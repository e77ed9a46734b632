/*
 * Carries one deleteTaskReport call so around advice can proceed. run takes the instance from its
 * args and takes the company, user and two ints from the stored state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceReportIFImpl$AjcClosure5 extends AroundClosure {

	public ResourceReportIFImpl$AjcClosure5(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		ResourceReportIFImpl target = (ResourceReportIFImpl) args[0];
		Object[] state = (Object[]) this.state;
		// Both ints are unboxed from their wrapper objects, and slot 5 is the join point.
		ResourceReportIFImpl.deleteTaskReport_aroundBody4(target, (Company) state[1], (User) state[2],
				Conversions.intValue(state[3]), Conversions.intValue(state[4]),
				(JoinPoint) state[5]);
		return null;
	}
}
