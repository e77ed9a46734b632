/*
 * AspectJ AroundClosure whose run calls WorkSheetIFImpl.getWorkSheetIssueTypes_aroundBody38 with
 * the WorkSheet in state slot 1 and hands the call's result straight back as its Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkSheetIFImpl$AjcClosure39 extends AroundClosure {
	public WorkSheetIFImpl$AjcClosure39(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		return WorkSheetIFImpl.getWorkSheetIssueTypes_aroundBody38((WorkSheetIFImpl) args[0],
				(WorkSheet) state[1], (JoinPoint) state[2]);
	}
}
