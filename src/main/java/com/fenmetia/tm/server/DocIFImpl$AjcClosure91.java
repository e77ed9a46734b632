/*
 * Lets around advice resume the addFileDocVersionForSingleRow body by unpacking nine captured
 * values. These are two DocIFImpl references, the Project, User and Company, two Doc objects and
 * the FormSetting.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DocIFImpl$AjcClosure91 extends AroundClosure {

	public DocIFImpl$AjcClosure91(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The two Doc values at indices 5 and 6 are passed in that order, and swapping them in
		// state would swap them in the body.
		DocIFImpl.addFileDocVersionForSingleRow_aroundBody90((DocIFImpl) state[0], (DocIFImpl) state[1], (Project) state[2], (User) state[3], (Company) state[4], (Doc) state[5], (Doc) state[6], (FormSetting) state[7],
				(JoinPoint) state[8]);
		return null;
	}
}
