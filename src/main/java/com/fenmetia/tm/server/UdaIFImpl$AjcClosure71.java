/*
 * Proceeds into updateUdaDef_aroundBody70, taking the UdaIFImpl from the array given to run and
 * every other argument from the saved state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure71 extends AroundClosure {

	public UdaIFImpl$AjcClosure71(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from args[0], so callers of run must supply it there, and state[0] is
		// not read.
		UdaIFImpl.updateUdaDef_aroundBody70((UdaIFImpl)args[0], (Company)state[1], (User)state[2], (Project)state[3], (UdaDef)state[4], (FormSetting)state[5], (JoinPoint)state[6]);
		// Null is returned because the target yields nothing.
		return null;
	}
}
