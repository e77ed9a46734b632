/*
 * Proceeds into replaceAggregateUdaDefName_aroundBody86 using five values stored in state, with
 * the receiver first and the join point last.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.UdaDef;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure87 extends AroundClosure {

	public UdaIFImpl$AjcClosure87(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Unlike the args-based variant, the receiver is read from state[0] and run's args are not
		// used.
		UdaIFImpl.replaceAggregateUdaDefName_aroundBody86((UdaIFImpl)state[0], (CtuResourceBundle)state[1], (FormSetting)state[2], (UdaDef)state[3], (JoinPoint)state[4]);
		return null;
	}
}
