/*
 * AspectJ AroundClosure whose run calls WorkSheetIFImpl.getWorkSheetIssueTypes_aroundBody40 with
 * the instance and WorkSheet from state slots 0 and 1, returning that call's result unchanged.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkSheetIFImpl$AjcClosure41 extends AroundClosure {
	public WorkSheetIFImpl$AjcClosure41(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		return WorkSheetIFImpl.getWorkSheetIssueTypes_aroundBody40((WorkSheetIFImpl) state[0],
				(WorkSheet) state[1], (JoinPoint) state[2]);
	}
}
