/*
 * Lets AspectJ around advice proceed into a void GanttIFImpl body taking an int and a Project,
 * with all values read from captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Around closure that runs the original body of recalculateTaskSchedule.
public class GanttIFImpl$AjcClosure55 extends AroundClosure {

	public GanttIFImpl$AjcClosure55(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slot 0 is the receiver, slot 1 is unboxed to int, and the Project and JoinPoint follow
		// in slots 2 and 3.
		GanttIFImpl.recalculateTaskSchedule_aroundBody54((GanttIFImpl) state[0], Conversions.intValue(state[1]),
				(Project) state[2], (JoinPoint) state[3]);
		return null;
	}
}
