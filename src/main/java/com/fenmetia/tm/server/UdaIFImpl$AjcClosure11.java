/*
 * Wraps updateBiaDefForIssue_aroundBody10 in an AroundClosure; run casts saved state to UdaIFImpl,
 * Company, User and FormSetting, invokes the body and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UdaIFImpl$AjcClosure11 extends AroundClosure {

	public Object run(Object[] args) {
		Object[] state = this.state;

		// Everything comes from state, with the receiver at slot 0 and the JoinPoint at slot 4; no
		// int conversion is needed here.
		UdaIFImpl.updateBiaDefForIssue_aroundBody10((UdaIFImpl) state[0], (Company) state[1], (User) state[2], (FormSetting) state[3], (JoinPoint) state[4]);
		return null;
	}

	public UdaIFImpl$AjcClosure11(Object[] st) {
		super(st);
	}
}
