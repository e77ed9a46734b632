/*
 * Wraps reorderWorkSheetAttributes_aroundBody106 in an AroundClosure; run casts the saved state
 * back to Company, WorkSheet, int and FormSetting and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure107 extends AroundClosure {

	public Object run(Object[] args) {
		Object[] state = this.state;

		// The receiver is taken from args[0]; state[1] to state[4] hold the Company, WorkSheet,
		// int and FormSetting, and state[5] the JoinPoint.
		UdaIFImpl.reorderWorkSheetAttributes_aroundBody106((UdaIFImpl) args[0], (Company) state[1], (WorkSheet) state[2], Conversions.intValue(state[3]), (FormSetting) state[4], (JoinPoint) state[5]);
		return null;
	}

	public UdaIFImpl$AjcClosure107(Object[] st) {
		super(st);
	}
}
