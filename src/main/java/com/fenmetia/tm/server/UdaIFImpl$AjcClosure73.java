/*
 * Proceeds into updateUdaDef_aroundBody72, reading all seven arguments, from the UdaIFImpl to the
 * join point, out of the saved state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure73 extends AroundClosure {

	public UdaIFImpl$AjcClosure73(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Here the UdaIFImpl comes from state[0], and the args passed to run are ignored.
		UdaIFImpl.updateUdaDef_aroundBody72((UdaIFImpl)state[0], (Company)state[1], (User)state[2], (Project)state[3], (UdaDef)state[4], (FormSetting)state[5], (JoinPoint)state[6]);
		// The target returns nothing, so proceed yields null.
		return null;
	}
}
