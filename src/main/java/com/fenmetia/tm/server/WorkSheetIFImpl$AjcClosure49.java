/*
 * AspectJ AroundClosure whose run calls WorkSheetIFImpl.updateWorkSheetIssueType_aroundBody48 with
 * the instance and WorkSheetIssueType from state slots 0 and 1.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.WorkSheetIssueType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIFImpl$AjcClosure49 extends AroundClosure {
	public WorkSheetIFImpl$AjcClosure49(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Conversions.intObject boxes the int result so that it fits run's Object return type.
		return Conversions.intObject(
				WorkSheetIFImpl.updateWorkSheetIssueType_aroundBody48((WorkSheetIFImpl) state[0],
						(WorkSheetIssueType) state[1], (JoinPoint) state[2]));
	}
}
