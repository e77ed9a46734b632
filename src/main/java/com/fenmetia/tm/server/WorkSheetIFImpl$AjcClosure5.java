/*
 * AspectJ AroundClosure whose run calls
 * WorkSheetIFImpl.updateWorkSheetBIAInvisibility_aroundBody4. It takes the instance from run's own
 * argument array, unboxes state slots 1 and 2 to int, passes slot 3 as a String, and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIFImpl$AjcClosure5 extends AroundClosure {
	public WorkSheetIFImpl$AjcClosure5(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		WorkSheetIFImpl.updateWorkSheetBIAInvisibility_aroundBody4((WorkSheetIFImpl) args[0],
				Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String) state[3],
				(JoinPoint) state[4]);
		return null;
	}
}
