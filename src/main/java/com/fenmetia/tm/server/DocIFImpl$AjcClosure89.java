/*
 * Lets around advice resume the updateProjFolder body, unpacking the DocIFImpl target and the six
 * other values from captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure89 extends AroundClosure {

	public DocIFImpl$AjcClosure89(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The array passed to run is unused here, and the casts depend on state keeping exactly
		// this order.
		DocIFImpl.updateProjFolder_aroundBody88((DocIFImpl) state[0], (ProjectPath) state[1], (User) state[2], (Company) state[3], (Doc) state[4], (FormSetting) state[5], (JoinPoint) state[6]);
		return null;
	}
}
