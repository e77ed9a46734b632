/*
 * AspectJ AroundClosure whose run calls WorkSheetIFImpl.createWorkSheetMemberModLog_aroundBody24
 * with seven values from its state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIFImpl$AjcClosure25 extends AroundClosure {
	public WorkSheetIFImpl$AjcClosure25(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slots 0 and 1 are both cast to WorkSheetIFImpl, and slots 3 and 4 are unboxed to int;
		// run returns null because nothing from the call is passed back.
		WorkSheetIFImpl.createWorkSheetMemberModLog_aroundBody24((WorkSheetIFImpl) state[0],
				(WorkSheetIFImpl) state[1], (Company) state[2], Conversions.intValue(state[3]),
				Conversions.intValue(state[4]), (StringBuilder) state[5], (JoinPoint) state[6]);
		return null;
	}
}
