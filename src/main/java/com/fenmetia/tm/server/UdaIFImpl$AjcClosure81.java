/*
 * Proceeds into updateWorkSheetUdaDef_aroundBody80, reading the UdaIFImpl and all other arguments
 * from the saved state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure81 extends AroundClosure {

	public UdaIFImpl$AjcClosure81(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Same slot layout as the args-based variant, but slot 0 of state supplies the receiver
		// and run's args go unused.
		UdaIFImpl.updateWorkSheetUdaDef_aroundBody80((UdaIFImpl)state[0], (Company)state[1], (User)state[2], (WorkSheet)state[3], (UdaDef)state[4], (FormSetting)state[5], (JoinPoint)state[6]);
		// Null is returned since the target yields nothing.
		return null;
	}
}
