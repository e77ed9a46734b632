/*
 * Proceeds into updateWorkSheetUdaDef_aroundBody94, reading the receiver and the other six
 * arguments from the saved state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure95 extends AroundClosure {

	public UdaIFImpl$AjcClosure95(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Same order as the args-based variant, but slot 0 of state supplies the receiver.
		UdaIFImpl.updateWorkSheetUdaDef_aroundBody94((UdaIFImpl)state[0], (Company)state[1], (WorkSheet)state[2], (UdaDef)state[3], (FormSetting)state[4], (User)state[5], (JoinPoint)state[6]);
		// Null is returned because the target yields nothing.
		return null;
	}
}
