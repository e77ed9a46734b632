/*
 * Proceeds into updateUdaDef_aroundBody64, passing the values and join point kept in the state
 * array captured at construction.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.UdaDef;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure65 extends AroundClosure {

	public UdaIFImpl$AjcClosure65(Object[] args) {
		// Keeps args as the state array that run later reads by index.
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		UdaIFImpl.updateUdaDef_aroundBody64((UdaIFImpl)state[0], (UdaIFImpl)state[1], (Company)state[2], (Project)state[3], (UdaDef)state[4], (FormSetting)state[5], (JoinPoint)state[6]);
		// Null stands for the target's missing return value.
		return null;
	}
}
