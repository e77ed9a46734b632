/*
 * AspectJ AroundClosure whose run calls WorkSheetIFImpl.getWorkSheetIssueTypes_aroundBody42, with
 * the instance taken from run's own argument array. It unboxes state slot 2 to boolean and returns
 * the call's result as is.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIFImpl$AjcClosure43 extends AroundClosure {
	public WorkSheetIFImpl$AjcClosure43(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		return WorkSheetIFImpl.getWorkSheetIssueTypes_aroundBody42((WorkSheetIFImpl) args[0],
				(WorkSheet) state[1], Conversions.booleanValue(state[2]), (JoinPoint) state[3]);

	}
}
