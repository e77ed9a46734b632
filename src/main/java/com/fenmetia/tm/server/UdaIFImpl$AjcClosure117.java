/*
 * Wraps doDeleteUdaDef_aroundBody116 in an AroundClosure; run rebuilds two UdaIFImpl values, a
 * Company, User, Project and two ints from state, then returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure117 extends AroundClosure {

	public Object run(Object[] args) {
		Object[] state = this.state;

		// Slots 0 and 1 are UdaIFImpl, slots 2 to 4 the Company, User and Project, slots 5 and 6
		// ints via Conversions.intValue, and slot 7 the JoinPoint.
		UdaIFImpl.doDeleteUdaDef_aroundBody116((UdaIFImpl) state[0], (UdaIFImpl) state[1], (Company) state[2], (User) state[3], (Project) state[4], Conversions.intValue(state[5]), Conversions.intValue(state[6]), (JoinPoint) state[7]);
		return null;
	}

	public UdaIFImpl$AjcClosure117(Object[] st) {
		super(st);
	}
}
