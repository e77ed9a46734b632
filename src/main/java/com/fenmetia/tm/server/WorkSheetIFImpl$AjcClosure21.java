/*
 * AspectJ AroundClosure whose run calls WorkSheetIFImpl.saveProjectTeamSubTeam_aroundBody20 with
 * ten state values, passing the same argument layout as the other saveProjectTeamSubTeam closures
 * that have ten slots.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjResource;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIFImpl$AjcClosure21 extends AroundClosure {
	public WorkSheetIFImpl$AjcClosure21(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slot 0 and slot 1 are both cast to WorkSheetIFImpl, slot 5 is a raw List, and null is
		// returned since the call's result is not passed on.
		WorkSheetIFImpl.saveProjectTeamSubTeam_aroundBody20((WorkSheetIFImpl) state[0],
				(WorkSheetIFImpl) state[1], (Company) state[2], Conversions.intValue(state[3]),
				(FormSetting) state[4], (List) state[5], (String) state[6], (String) state[7],
				(ProjResource) state[8], (JoinPoint) state[9]);
		return null;
	}
}
