/*
 * Lets AspectJ around advice proceed into a void body taking two GanttIFImpl references, three
 * ints and a raw Map, every value read from captured state.
 */
package com.fenmetia.tm.server;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Around closure that runs the original body of updateTaskConstraint.
public class GanttIFImpl$AjcClosure23 extends AroundClosure {

	public GanttIFImpl$AjcClosure23(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 2 to 4 are unboxed to int and slot 5 is passed as a raw Map; the JoinPoint sits at
		// slot 6, so state needs seven entries.
		GanttIFImpl.updateTaskConstraint_aroundBody22((GanttIFImpl) state[0], (GanttIFImpl) state[1],
				Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]),
				(Map) state[5], (JoinPoint) state[6]);
		return null;
	}
}
