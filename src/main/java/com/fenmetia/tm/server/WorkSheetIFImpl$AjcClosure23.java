/*
 * AspectJ AroundClosure whose run calls WorkSheetIFImpl.saveProjectTeamSubTeam_aroundBody22 with
 * ten values unpacked from the state array, then returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjResource;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIFImpl$AjcClosure23 extends AroundClosure {
	public WorkSheetIFImpl$AjcClosure23(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The casts fix the layout: two WorkSheetIFImpl values, a Company, an int unboxed from
		// slot 3, a FormSetting, a List, two Strings, a ProjResource and finally the JoinPoint.
		WorkSheetIFImpl.saveProjectTeamSubTeam_aroundBody22((WorkSheetIFImpl) state[0],
				(WorkSheetIFImpl) state[1], (Company) state[2], Conversions.intValue(state[3]),
				(FormSetting) state[4], (List) state[5], (String) state[6], (String) state[7],
				(ProjResource) state[8], (JoinPoint) state[9]);
		return null;
	}
}
