/*
 * Runs createMyToDo_aroundBody2 when an AspectJ around advice proceeds, with every argument
 * unpacked from the state captured at construction.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.runtime.internal.AroundClosure;

public class ProjectIFImpl$AjcClosure3 extends AroundClosure {

	public ProjectIFImpl$AjcClosure3(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// Slot 0 is the target, followed by the Company, FormSetting, User and CtuResourceBundle
		// in that order. The JoinPoint is in slot 5, and run returns null.
		ProjectIFImpl.createMyToDo_aroundBody2((ProjectIFImpl) state[0],
                (Company) state[1], (FormSetting) state[2], (User) state[3],
                (CtuResourceBundle) state[4],
                (org.aspectj.lang.JoinPoint) state[5]);
		return null;
	}
}
