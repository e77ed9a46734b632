/*
 * Proceeds into replaceAggregateUdaDefName_aroundBody84, with the UdaIFImpl taken from run's args
 * and the bundle, form setting, UdaDef and join point taken from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.UdaDef;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure85 extends AroundClosure {

	public UdaIFImpl$AjcClosure85(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// state[0] is skipped, so the receiver must be in args[0].
		UdaIFImpl.replaceAggregateUdaDefName_aroundBody84((UdaIFImpl)args[0], (CtuResourceBundle)state[1], (FormSetting)state[2], (UdaDef)state[3], (JoinPoint)state[4]);
		return null;
	}
}
