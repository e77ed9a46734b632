/*
 * Proceeds into updateWorkSheetUdaDef_aroundBody74 with eight saved values: two UdaIFImpl,
 * Company, WorkSheet, UdaDef, FormSetting, User and the join point.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure75 extends AroundClosure {

	public UdaIFImpl$AjcClosure75(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// User comes after FormSetting in slot 6, so the values must be stored in that order.
		UdaIFImpl.updateWorkSheetUdaDef_aroundBody74((UdaIFImpl)state[0], (UdaIFImpl)state[1], (Company)state[2], (WorkSheet)state[3], (UdaDef)state[4], (FormSetting)state[5], (User)state[6], (JoinPoint)state[7]);
		// Null marks the absent return value.
		return null;
	}
}
