/*
 * Wraps deleteWorkSheetUdaDef_aroundBody134 in an AroundClosure; run restores a Company, User,
 * WorkSheet and two ints and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure135 extends AroundClosure {

	public Object run(Object[] args) {
		Object[] state = this.state;

		// The receiver is args[0]; state[1] to state[3] are the Company, User and WorkSheet,
		// state[4] and state[5] ints, and state[6] the JoinPoint.
		UdaIFImpl.deleteWorkSheetUdaDef_aroundBody134((UdaIFImpl) args[0], (Company) state[1], (User) state[2], (WorkSheet) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint) state[6]);
		return null;
	}

	public UdaIFImpl$AjcClosure135(Object[] st) {
		super(st);
	}
}
