/*
 * Lets around advice resume the updateProjFolder body: run takes the DocIFImpl target from the
 * array passed to run and the rest from the state captured at construction.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure87 extends AroundClosure {

	public DocIFImpl$AjcClosure87(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// State index 0 is skipped because the target comes from the array passed to run.
		DocIFImpl.updateProjFolder_aroundBody86((DocIFImpl) args[0], (ProjectPath) state[1], (User) state[2], (Company) state[3], (Doc) state[4], (FormSetting) state[5], (JoinPoint) state[6]);
		return null;
	}
}
