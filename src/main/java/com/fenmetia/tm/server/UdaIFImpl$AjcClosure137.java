/*
 * Wraps deleteWorkSheetUdaDef_aroundBody136 in an AroundClosure whose run takes the receiver and
 * every argument from state and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure137 extends AroundClosure {

	public Object run(Object[] args) {
		Object[] state = this.state;

		// state[0] is the receiver, followed by the Company, User, WorkSheet, two ints via
		// Conversions.intValue, and the JoinPoint in state[6].
		UdaIFImpl.deleteWorkSheetUdaDef_aroundBody136((UdaIFImpl) state[0], (Company) state[1], (User) state[2], (WorkSheet) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint) state[6]);
		return null;
	}

	public UdaIFImpl$AjcClosure137(Object[] st) {
		super(st);
	}
}
