/*
 * Wraps doDeleteUdaDef_aroundBody126 in an AroundClosure; run rebuilds the Company, User, Project
 * and two int arguments and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure127 extends AroundClosure {

	public Object run(Object[] args) {
		Object[] state = this.state;

		// The receiver is args[0]; state[1] to state[3] hold the Company, User and Project,
		// state[4] and state[5] ints, and state[6] the JoinPoint.
		UdaIFImpl.doDeleteUdaDef_aroundBody126((UdaIFImpl) args[0], (Company) state[1], (User) state[2], (Project) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint) state[6]);
		return null;
	}

	public UdaIFImpl$AjcClosure127(Object[] st) {
		super(st);
	}
}
