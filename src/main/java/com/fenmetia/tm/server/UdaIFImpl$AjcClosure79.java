/*
 * Proceeds into updateWorkSheetUdaDef_aroundBody78 with the UdaIFImpl from run's own argument
 * array, and the Company, User, WorkSheet, UdaDef, FormSetting and join point from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure79 extends AroundClosure {

	public UdaIFImpl$AjcClosure79(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// In this closure User sits before WorkSheet, unlike the eight-slot variant, and state[0]
		// is not read.
		UdaIFImpl.updateWorkSheetUdaDef_aroundBody78((UdaIFImpl)args[0], (Company)state[1], (User)state[2], (WorkSheet)state[3], (UdaDef)state[4], (FormSetting)state[5], (JoinPoint)state[6]);
		return null;
	}
}
