/*
 * Wraps reStoreDefaultSortWorkSheetAttributes_aroundBody114 in an AroundClosure that takes the
 * receiver and all arguments from state, returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure115 extends AroundClosure {

	public Object run(Object[] args) {
		Object[] state = this.state;

		// The receiver sits in state[0]; the Company, WorkSheet, int and JoinPoint follow in slots
		// 1 to 4.
		UdaIFImpl.reStoreDefaultSortWorkSheetAttributes_aroundBody114((UdaIFImpl) state[0], (Company) state[1], (WorkSheet) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
		return null;
	}

	public UdaIFImpl$AjcClosure115(Object[] st) {
		super(st);
	}
}
