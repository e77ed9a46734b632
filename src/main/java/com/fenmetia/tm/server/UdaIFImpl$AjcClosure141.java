/*
 * Wraps doDeleteWorkSheetUdaDef_aroundBody140 in an AroundClosure whose run draws the receiver and
 * arguments entirely from state and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure141 extends AroundClosure {

	public Object run(Object[] args) {
		Object[] state = this.state;

		// The slot order is receiver, Company, User, WorkSheet, two ints, JoinPoint; changing the
		// order in which the state array is built would break these casts.
		UdaIFImpl.doDeleteWorkSheetUdaDef_aroundBody140((UdaIFImpl) state[0], (Company) state[1], (User) state[2], (WorkSheet) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint) state[6]);
		return null;
	}

	public UdaIFImpl$AjcClosure141(Object[] st) {
		super(st);
	}
}
