/*
 * Lets AspectJ around advice proceed into a void body taking two GanttIFImpl references and three
 * ints, all read from captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Around closure that runs the original body of updateTaskConstraint.
public class GanttIFImpl$AjcClosure51 extends AroundClosure {

	public GanttIFImpl$AjcClosure51(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 2 to 4 are unboxed to int and slot 5 holds the JoinPoint, so state needs six
		// entries.
		GanttIFImpl.updateTaskConstraint_aroundBody50((GanttIFImpl) state[0], (GanttIFImpl) state[1],
				Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]),
				(JoinPoint) state[5]);
		return null;
	}
}
