/*
 * Passes an intercepted archiveDoc call on to its static body method and returns null, since that
 * method yields nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure275 extends AroundClosure {

	public DocIFImpl$AjcClosure275(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // Only the target is taken from run's args[0]. The User, Company, FormSetting and
	    // JoinPoint come from state slots 1 to 4.
	    DocIFImpl.archiveDoc_aroundBody274((DocIFImpl)args[0],(User)state[1],(Company)state[2],(FormSetting)state[3],(JoinPoint)state[4]);
	    return null;
	}
}
