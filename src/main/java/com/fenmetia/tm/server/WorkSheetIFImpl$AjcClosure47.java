/*
 * AspectJ AroundClosure whose run calls WorkSheetIFImpl.updateWorkSheetIssueType_aroundBody46 on
 * the instance from run's own argument array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.WorkSheetIssueType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIFImpl$AjcClosure47 extends AroundClosure {
	public WorkSheetIFImpl$AjcClosure47(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The int result is boxed with Conversions.intObject because run must return an Object.
		return Conversions
				.intObject(WorkSheetIFImpl.updateWorkSheetIssueType_aroundBody46((WorkSheetIFImpl) args[0],
						(WorkSheetIssueType) state[1], (JoinPoint) state[2]));
	}
}
