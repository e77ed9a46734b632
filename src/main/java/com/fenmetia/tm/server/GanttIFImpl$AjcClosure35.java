/*
 * Lets AspectJ around advice proceed into a void body taking two GanttIFImpl references, a
 * TaskBase and two ints, all read from captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.TaskBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Around closure that runs the original body of updateTaskWeight.
public class GanttIFImpl$AjcClosure35 extends AroundClosure {

	public GanttIFImpl$AjcClosure35(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The TaskBase sits at slot 2, ahead of the two ints in slots 3 and 4, so the slot order
		// differs from closures that put ints first.
		GanttIFImpl.updateTaskWeight_aroundBody34((GanttIFImpl) state[0], (GanttIFImpl) state[1], (TaskBase) state[2],
				Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
		return null;
	}
}
