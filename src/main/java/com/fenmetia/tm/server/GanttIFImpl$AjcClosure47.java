/*
 * Lets AspectJ around advice proceed into a void body taking two GanttIFImpl references, an int
 * and a Project, all read from captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Around closure that runs the original body of recalculateTaskSchedule.
public class GanttIFImpl$AjcClosure47 extends AroundClosure {

	public GanttIFImpl$AjcClosure47(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slot 2 is unboxed to int and slot 3 is cast to Project; the JoinPoint at slot 4 is
		// passed last.
		GanttIFImpl.recalculateTaskSchedule_aroundBody46((GanttIFImpl) state[0], (GanttIFImpl) state[1],
				Conversions.intValue(state[2]), (Project) state[3], (JoinPoint) state[4]);
		return null;
	}
}
