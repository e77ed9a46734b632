/*
 * Lets AspectJ around advice proceed into a void GanttIFImpl body taking three ints, with all
 * values unboxed from captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Around closure that runs the original body of updateTaskConstraint.
public class GanttIFImpl$AjcClosure59 extends AroundClosure {

	public GanttIFImpl$AjcClosure59(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slot 0 is the receiver and slots 1 to 3 are unboxed to int in order; null is returned
		// because the body is void.
		GanttIFImpl.updateTaskConstraint_aroundBody58((GanttIFImpl) state[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
		return null;
	}
}
