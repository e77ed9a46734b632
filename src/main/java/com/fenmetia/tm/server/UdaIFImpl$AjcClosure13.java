/*
 * Wraps updateUdaDefForIssue_aroundBody12 in an AroundClosure; run restores the Company, User and
 * FormSetting arguments and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure13 extends AroundClosure {

	public Object run(Object[] args) {
		Object[] state = this.state;

		// The receiver is args[0]; state[1] to state[3] are the Company, User and FormSetting, and
		// state[4] is the JoinPoint.
		UdaIFImpl.updateUdaDefForIssue_aroundBody12((UdaIFImpl) args[0], (Company) state[1], (User) state[2], (FormSetting) state[3], (JoinPoint) state[4]);
		return null;
	}

	public UdaIFImpl$AjcClosure13(Object[] st) {
		super(st);
	}
}
