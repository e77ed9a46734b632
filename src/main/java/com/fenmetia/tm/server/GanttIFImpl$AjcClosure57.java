/*
 * Lets AspectJ around advice proceed into a void GanttIFImpl body taking three ints, with the
 * arguments unboxed from captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Around closure that runs the original body of updateTaskConstraint.
public class GanttIFImpl$AjcClosure57 extends AroundClosure {

	public GanttIFImpl$AjcClosure57(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from args[0] and state[0] is not read; state slots 1 to 3 become the
		// ints and slot 4 the JoinPoint.
		GanttIFImpl.updateTaskConstraint_aroundBody56((GanttIFImpl) args[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
		return null;
	}
}
