/*
 * Proceeds into updateWorkSheetUdaDef_aroundBody92 with the receiver from run's args, and the
 * Company, WorkSheet, UdaDef, FormSetting, User and join point from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure93 extends AroundClosure {

	public UdaIFImpl$AjcClosure93(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// User follows FormSetting here at slot 5, so the stored order must match.
		UdaIFImpl.updateWorkSheetUdaDef_aroundBody92((UdaIFImpl)args[0], (Company)state[1], (WorkSheet)state[2], (UdaDef)state[3], (FormSetting)state[4], (User)state[5], (JoinPoint)state[6]);
		// The target returns nothing, so null is returned.
		return null;
	}
}
