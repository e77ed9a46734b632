/*
 * Wraps deleteSdaDef_aroundBody146 in an AroundClosure whose run takes the receiver and all
 * arguments from state and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure147 extends AroundClosure {

	public Object run(Object[] args) {
		Object[] state = this.state;

		// state[0] is the receiver; the Company, User and Project follow, then three ints in slots
		// 4 to 6 and the JoinPoint in state[7].
		UdaIFImpl.deleteSdaDef_aroundBody146((UdaIFImpl) state[0], (Company) state[1], (User) state[2], (Project) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.intValue(state[6]), (JoinPoint) state[7]);
		return null;
	}

	public UdaIFImpl$AjcClosure147(Object[] st) {
		super(st);
	}
}
