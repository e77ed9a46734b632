/*
 * Wraps deleteUdaDef_aroundBody124 in an AroundClosure whose run takes the receiver and all
 * arguments from state and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure125 extends AroundClosure {

	public Object run(Object[] args) {
		Object[] state = this.state;

		// state[0] is the receiver; the Company, User and Project follow, then two ints converted
		// with Conversions.intValue, and the JoinPoint in state[6].
		UdaIFImpl.deleteUdaDef_aroundBody124((UdaIFImpl) state[0], (Company) state[1], (User) state[2], (Project) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint) state[6]);
		return null;
	}

	public UdaIFImpl$AjcClosure125(Object[] st) {
		super(st);
	}
}
