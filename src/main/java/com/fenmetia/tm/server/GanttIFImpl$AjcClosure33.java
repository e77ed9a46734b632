/*
 * Lets AspectJ around advice proceed into a boolean-returning body taking two GanttIFImpl
 * references, two ints and a float, returning the result boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Around closure that runs the original body of updatePercentCompletion.
public class GanttIFImpl$AjcClosure33 extends AroundClosure {

	public GanttIFImpl$AjcClosure33(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The six state slots map in order onto the body's parameters, ending with the JoinPoint
		// at slot 5; the boolean result is boxed for the advice.
		return Conversions.booleanObject(
				GanttIFImpl.updatePercentCompletion_aroundBody32((GanttIFImpl) state[0], (GanttIFImpl) state[1],
						Conversions.intValue(state[2]), Conversions.intValue(state[3]),
						Conversions.floatValue(state[4]), (JoinPoint) state[5]));
	}
}
