/*
 * Resumes a removeAutoEmail call under around advice by unpacking the stored company, user and int
 * key into the method body.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceReportIFImpl$AjcClosure17 extends AroundClosure {

	public ResourceReportIFImpl$AjcClosure17(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		ResourceReportIFImpl target = (ResourceReportIFImpl) args[0];
		Object[] state = (Object[]) this.state;
		// The instance comes from args[0], and the int in state[3] is unboxed from its stored
		// wrapper.
		ResourceReportIFImpl.removeAutoEmail_aroundBody16(target, (Company) state[1], (User) state[2],
				Conversions.intValue(state[3]), (JoinPoint) state[4]);
		return null;
	}
}
