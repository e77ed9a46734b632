/*
 * Lets AspectJ around advice proceed into a boolean-returning body taking two GanttIFImpl
 * references, two ints and a float, returning the result boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Around closure that runs the original body of updatePercentCompletion.
public class GanttIFImpl$AjcClosure31 extends AroundClosure {

	public GanttIFImpl$AjcClosure31(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 2 and 3 are unboxed to int and slot 4 to float; booleanObject boxes the body's
		// primitive result so run can return it as an Object.
		return Conversions.booleanObject(
				GanttIFImpl.updatePercentCompletion_aroundBody30((GanttIFImpl) state[0], (GanttIFImpl) state[1],
						Conversions.intValue(state[2]), Conversions.intValue(state[3]),
						Conversions.floatValue(state[4]), (JoinPoint) state[5]));
	}
}
