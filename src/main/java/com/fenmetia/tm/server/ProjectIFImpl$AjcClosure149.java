/*
 * Invokes createProjMemberModLog_aroundBody148 on the instance from run's args, with a company,
 * two ints and a StringBuilder from the captured state, and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure149 extends AroundClosure {
	public ProjectIFImpl$AjcClosure149(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The StringBuilder in slot 4 is passed as the same object, so anything the body appends
		// to it is visible to whoever holds that builder.
		ProjectIFImpl.createProjMemberModLog_aroundBody148((ProjectIFImpl) args[0], (Company) state[1],
				Conversions.intValue(state[2]), Conversions.intValue(state[3]), (StringBuilder) state[4],
				(JoinPoint) state[5]);
		return null;
	}
}
