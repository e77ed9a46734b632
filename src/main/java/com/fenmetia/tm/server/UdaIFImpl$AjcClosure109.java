/*
 * Wraps reorderWorkSheetAttributes_aroundBody108 in an AroundClosure whose run reads the receiver
 * and arguments solely from state, then returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure109 extends AroundClosure {

	public Object run(Object[] args) {
		Object[] state = this.state;

		// The slot order is receiver, Company, WorkSheet, int, FormSetting, JoinPoint; building
		// the state array in another order would break these casts.
		UdaIFImpl.reorderWorkSheetAttributes_aroundBody108((UdaIFImpl) state[0], (Company) state[1], (WorkSheet) state[2], Conversions.intValue(state[3]), (FormSetting) state[4], (JoinPoint) state[5]);
		return null;
	}

	public UdaIFImpl$AjcClosure109(Object[] st) {
		super(st);
	}
}
