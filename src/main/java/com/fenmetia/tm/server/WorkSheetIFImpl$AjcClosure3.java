/*
 * AspectJ AroundClosure whose run calls WorkSheetIFImpl.createWorkSheetMemberModLog_aroundBody2
 * with the instance from state slot 0 and the values after it.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIFImpl$AjcClosure3 extends AroundClosure {
	public WorkSheetIFImpl$AjcClosure3(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slots 2 and 3 are unboxed to int and slot 4 is a StringBuilder; run returns null because
		// the call's result is not passed back.
		WorkSheetIFImpl.createWorkSheetMemberModLog_aroundBody2((WorkSheetIFImpl) state[0], (Company) state[1],
				Conversions.intValue(state[2]), Conversions.intValue(state[3]), (StringBuilder) state[4],
				(JoinPoint) state[5]);
		return null;
	}
}
