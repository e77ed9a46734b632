/*
 * Resumes an updateMaterialUdaIsInSummaryFlag call. The target comes from args[0], a FormSetting
 * from state slot 1, an int unboxed from slot 2 and the JoinPoint from slot 3.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure29 extends AroundClosure {

	public UdaIFImpl$AjcClosure29(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object ret = null;
		// State slot 0 goes unused; a value of the wrong type in slot 2 fails in
		// Conversions.intValue.
		Object[] state = super.state;
		// the target instance is taken from the proceed arguments
		UdaIFImpl.updateMaterialUdaIsInSummaryFlag_aroundBody28(
				(UdaIFImpl) args[0],
				(FormSetting)state[1],
				Conversions.intValue(state[2]),
				(JoinPoint)state[3]);
		return ret;
	}

}
