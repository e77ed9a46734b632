/*
 * Wraps reStoreDefaultSortWorkSheetAttributes_aroundBody112 in an AroundClosure; run restores the
 * Company, WorkSheet and int arguments and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure113 extends AroundClosure {

	public Object run(Object[] args) {
		Object[] state = this.state;

		// The receiver is args[0]; state[1] is the Company, state[2] the WorkSheet, state[3] an
		// int via Conversions.intValue, and state[4] the JoinPoint.
		UdaIFImpl.reStoreDefaultSortWorkSheetAttributes_aroundBody112((UdaIFImpl) args[0], (Company) state[1], (WorkSheet) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
		return null;
	}

	public UdaIFImpl$AjcClosure113(Object[] st) {
		super(st);
	}
}
