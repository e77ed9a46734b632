/*
 * Proceeds into updateUdaDef_aroundBody88 with the receiver from run's args, and Company, Project,
 * UdaDef, FormSetting and the join point from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.UdaDef;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure89 extends AroundClosure {

	public UdaIFImpl$AjcClosure89(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// There is no User slot here, so the join point sits at index 5.
		UdaIFImpl.updateUdaDef_aroundBody88((UdaIFImpl)args[0], (Company)state[1], (Project)state[2], (UdaDef)state[3], (FormSetting)state[4], (JoinPoint)state[5]);
		// Null is returned because the target returns nothing.
		return null;
	}
}
