/*
 * AspectJ AroundClosure whose run calls WorkSheetIFImpl.updateTeam_aroundBody28 with the instance
 * in state slot 0 and the other seven values stored after it.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkSheetIFImpl$AjcClosure29 extends AroundClosure {
	public WorkSheetIFImpl$AjcClosure29(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slots 4 and 6 are both raw Lists separated by a FormSetting in slot 5, and slot 7 is the
		// JoinPoint; run returns null.
		WorkSheetIFImpl.updateTeam_aroundBody28((WorkSheetIFImpl) state[0], (Company) state[1],
				(User) state[2], (WorkSheet) state[3], (List) state[4], (FormSetting) state[5],
				(List) state[6], (JoinPoint) state[7]);
		return null;
	}
}
