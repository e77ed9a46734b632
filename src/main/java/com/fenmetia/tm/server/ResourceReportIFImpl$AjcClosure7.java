/*
 * Resumes a deleteTaskReport call from a stored array holding the instance, company, user, two
 * ints and the join point.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceReportIFImpl$AjcClosure7 extends AroundClosure {

	public ResourceReportIFImpl$AjcClosure7(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Everything comes from state, including the instance in slot 0, and run returns null.
		ResourceReportIFImpl.deleteTaskReport_aroundBody6((ResourceReportIFImpl) state[0],
				(Company) state[1], (User) state[2],
				Conversions.intValue(state[3]), Conversions.intValue(state[4]),
				(JoinPoint) state[5]);
		return null;
	}
}
