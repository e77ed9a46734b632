/*
 * Wraps deleteUdaDef_aroundBody122 in an AroundClosure; run restores a Company, User, Project and
 * two ints, invokes the body and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure123 extends AroundClosure {

	public Object run(Object[] args) {
		Object[] state = this.state;

		// The receiver comes from args[0]; state[1] to state[3] are the Company, User and Project,
		// state[4] and state[5] ints, and state[6] the JoinPoint.
		UdaIFImpl.deleteUdaDef_aroundBody122((UdaIFImpl) args[0], (Company) state[1], (User) state[2], (Project) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint) state[6]);
		return null;
	}

	public UdaIFImpl$AjcClosure123(Object[] st) {
		super(st);
	}
}
