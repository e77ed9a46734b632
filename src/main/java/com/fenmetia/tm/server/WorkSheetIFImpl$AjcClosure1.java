/*
 * AspectJ AroundClosure whose run calls WorkSheetIFImpl.createWorkSheetMemberModLog_aroundBody0
 * with arguments read from the stored state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIFImpl$AjcClosure1 extends AroundClosure {
	public WorkSheetIFImpl$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The instance comes from run's own argument array, and slots 2 and 3 are unboxed to int;
		// run returns null because nothing from the call is passed back.
		WorkSheetIFImpl.createWorkSheetMemberModLog_aroundBody0((WorkSheetIFImpl) args[0],
				(Company) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]),
				(StringBuilder) state[4], (JoinPoint) state[5]);
		return null;

	}
}
