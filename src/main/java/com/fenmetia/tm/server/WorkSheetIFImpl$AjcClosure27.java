/*
 * AspectJ AroundClosure whose run calls WorkSheetIFImpl.updateTeam_aroundBody26, taking the
 * instance from run's own argument array and the remaining values from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkSheetIFImpl$AjcClosure27 extends AroundClosure {
	public WorkSheetIFImpl$AjcClosure27(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slots 4 and 6 are both cast to raw List, so their order in the state array decides which
		// list the callee receives; run returns null.
		WorkSheetIFImpl.updateTeam_aroundBody26((WorkSheetIFImpl) args[0], (Company) state[1],
				(User) state[2], (WorkSheet) state[3], (List) state[4], (FormSetting) state[5],
				(List) state[6], (JoinPoint) state[7]);
		return null;
	}
}
