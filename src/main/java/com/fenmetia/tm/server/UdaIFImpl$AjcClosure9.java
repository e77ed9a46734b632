/*
 * Proceeds into updateBiaDefForIssue_aroundBody8, taking the receiver from run's args and Company,
 * User, FormSetting and the join point from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure9 extends AroundClosure {

	public UdaIFImpl$AjcClosure9(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// run needs a non-empty args array, since args[0] is read directly while state[0] is not.
		UdaIFImpl.updateBiaDefForIssue_aroundBody8((UdaIFImpl)args[0], (Company)state[1], (User)state[2], (FormSetting)state[3], (JoinPoint)state[4]);
		return null;
	}
}
