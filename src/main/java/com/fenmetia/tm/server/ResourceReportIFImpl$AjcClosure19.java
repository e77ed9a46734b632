/*
 * Stores a removeAutoEmail call's instance and arguments. When run is called, it casts them back,
 * invokes the method body and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceReportIFImpl$AjcClosure19 extends AroundClosure {

	public ResourceReportIFImpl$AjcClosure19(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Reads the instance from state[0]; the args array passed to run is not used.
		ResourceReportIFImpl.removeAutoEmail_aroundBody18((ResourceReportIFImpl) state[0],
				(Company) state[1], (User) state[2],
				Conversions.intValue(state[3]), (JoinPoint) state[4]);
		return null;
	}
}
