/*
 * Wraps doDeleteWorkSheetUdaDef_aroundBody138 in an AroundClosure; run restores a Company, User,
 * WorkSheet and two ints and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure139 extends AroundClosure {

	public Object run(Object[] args) {
		Object[] state = this.state;

		// The receiver comes from args[0]; slots 1 to 3 hold the Company, User and WorkSheet,
		// slots 4 and 5 ints, and slot 6 the JoinPoint.
		UdaIFImpl.doDeleteWorkSheetUdaDef_aroundBody138((UdaIFImpl) args[0], (Company) state[1], (User) state[2], (WorkSheet) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint) state[6]);
		return null;
	}

	public UdaIFImpl$AjcClosure139(Object[] st) {
		super(st);
	}
}
