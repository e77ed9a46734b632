/*
 * Proceeds into reorderProjAttributes_aroundBody98 with every argument, including the receiver in
 * slot 0, read from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure99 extends AroundClosure {

	public UdaIFImpl$AjcClosure99(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The int at slot 3 is unboxed by Conversions.intValue before the call.
		UdaIFImpl.reorderProjAttributes_aroundBody98((UdaIFImpl)state[0], (Company)state[1], (Project)state[2], Conversions.intValue(state[3]), (FormSetting)state[4], (JoinPoint)state[5]);
		// Null is returned because the target yields nothing.
		return null;
	}
}
