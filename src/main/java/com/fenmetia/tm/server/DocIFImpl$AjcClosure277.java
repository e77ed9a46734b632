/*
 * Passes an intercepted archiveDoc call on to its static body method, taking all arguments from
 * the captured state. It returns null because the body has no result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure277 extends AroundClosure {

	public DocIFImpl$AjcClosure277(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // Slot 0 must hold the DocIFImpl target and slot 4 the JoinPoint, with User, Company and
	    // FormSetting in slots 1 to 3.
	    DocIFImpl.archiveDoc_aroundBody276((DocIFImpl)state[0],(User)state[1],(Company)state[2],(FormSetting)state[3],(JoinPoint)state[4]);
	    return null;
	}
}
