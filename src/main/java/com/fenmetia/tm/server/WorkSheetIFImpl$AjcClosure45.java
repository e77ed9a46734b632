/*
 * AspectJ AroundClosure whose run calls WorkSheetIFImpl.getWorkSheetIssueTypes_aroundBody44 with
 * the instance from state slot 0, the WorkSheet from slot 1 and slot 2 unboxed to boolean. It
 * returns the result directly.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.WorkSheet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIFImpl$AjcClosure45 extends AroundClosure {
	public WorkSheetIFImpl$AjcClosure45(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		return WorkSheetIFImpl.getWorkSheetIssueTypes_aroundBody44((WorkSheetIFImpl) state[0],
				(WorkSheet) state[1], Conversions.booleanValue(state[2]), (JoinPoint) state[3]);

	}
}
