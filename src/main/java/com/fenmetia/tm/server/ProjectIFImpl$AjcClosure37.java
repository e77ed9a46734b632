/*
 * Runs setTaskKeyIndex_aroundBody36 on proceed, pairing the run arguments with the stored state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectIFImpl$AjcClosure37 extends AroundClosure {

	public ProjectIFImpl$AjcClosure37(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;

		// The target is args[0]. The User, Company, Project and FormSetting come from state slots
		// 1 to 4. Slot 5 is unboxed to boolean with Conversions.booleanValue, and slot 6 is the
		// JoinPoint.
		ProjectIFImpl.setTaskKeyIndex_aroundBody36((ProjectIFImpl) args[0],
                (User) state[1], (Company) state[2], (Project) state[3],
                (FormSetting) state[4], Conversions.booleanValue(state[5]),
                (org.aspectj.lang.JoinPoint) state[6]);
		// run always returns null here, regardless of the wrapped body.
		return null;
	}
}
