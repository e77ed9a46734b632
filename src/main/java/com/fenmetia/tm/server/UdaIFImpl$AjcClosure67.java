/*
 * Proceeds into replaceAggregateUdaDefName_aroundBody66 with the resource bundle, form setting and
 * UdaDef stored in state, after two UdaIFImpl slots.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.UdaDef;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure67 extends AroundClosure {

	public UdaIFImpl$AjcClosure67(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The JoinPoint in slot 5 is passed through unchanged as the last argument.
		UdaIFImpl.replaceAggregateUdaDefName_aroundBody66((UdaIFImpl)state[0], (UdaIFImpl)state[1], (CtuResourceBundle)state[2], (FormSetting)state[3], (UdaDef)state[4], (JoinPoint)state[5]);
		return null;
	}
}
