/*
 * Lets AspectJ around advice proceed into a void body taking two GanttIFImpl references, a
 * TopicBase and two ints, all read from captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.TopicBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Around closure that runs the original body of updateTopicWeight.
public class GanttIFImpl$AjcClosure37 extends AroundClosure {

	public GanttIFImpl$AjcClosure37(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slot 2 is cast to TopicBase, slots 3 and 4 are unboxed to int, and slot 5 holds the
		// JoinPoint; null is returned because the body is void.
		GanttIFImpl.updateTopicWeight_aroundBody36((GanttIFImpl) state[0], (GanttIFImpl) state[1], (TopicBase) state[2],
				Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
		return null;
	}
}
