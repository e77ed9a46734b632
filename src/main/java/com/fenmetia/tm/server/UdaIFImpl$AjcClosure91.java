/*
 * Proceeds into updateUdaDef_aroundBody90 using six values stored in state, from the receiver in
 * slot 0 to the join point in slot 5.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.UdaDef;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure91 extends AroundClosure {

	public UdaIFImpl$AjcClosure91(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// run's args are not consulted, and every value comes from state.
		UdaIFImpl.updateUdaDef_aroundBody90((UdaIFImpl)state[0], (Company)state[1], (Project)state[2], (UdaDef)state[3], (FormSetting)state[4], (JoinPoint)state[5]);
		// Null stands in for the target's empty result.
		return null;
	}
}
