/*
 * Wraps doDeleteWorkSheetUdaDef_aroundBody130 in an AroundClosure; run rebuilds two UdaIFImpl
 * values, a Company, User, WorkSheet and two ints from state and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure131 extends AroundClosure {

	public Object run(Object[] args) {
		Object[] state = this.state;

		// Slots 0 and 1 are UdaIFImpl, slots 2 to 4 the Company, User and WorkSheet, slots 5 and 6
		// ints, and slot 7 the JoinPoint.
		UdaIFImpl.doDeleteWorkSheetUdaDef_aroundBody130((UdaIFImpl) state[0], (UdaIFImpl) state[1], (Company) state[2], (User) state[3], (WorkSheet) state[4], Conversions.intValue(state[5]), Conversions.intValue(state[6]), (JoinPoint) state[7]);
		return null;
	}

	public UdaIFImpl$AjcClosure131(Object[] st) {
		super(st);
	}
}
