/*
 * Lets AspectJ around advice proceed into a void GanttIFImpl body taking an int and a Project,
 * with the arguments read from captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Around closure that runs the original body of recalculateTaskSchedule.
public class GanttIFImpl$AjcClosure53 extends AroundClosure {

	public GanttIFImpl$AjcClosure53(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The receiver comes from args[0]; state slot 1 is unboxed to int, slot 2 is the Project
		// and slot 3 the JoinPoint.
		GanttIFImpl.recalculateTaskSchedule_aroundBody52((GanttIFImpl) args[0], Conversions.intValue(state[1]),
				(Project) state[2], (JoinPoint) state[3]);
		return null;
	}
}
