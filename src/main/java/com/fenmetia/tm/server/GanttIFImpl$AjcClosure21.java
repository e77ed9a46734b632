/*
 * Lets AspectJ around advice proceed into a void body that takes two GanttIFImpl references, an
 * int, a TaskBase and a raw List, all read from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.TaskBase;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Around closure that runs the original body of updateTaskDependency.
public class GanttIFImpl$AjcClosure21 extends AroundClosure {

	public GanttIFImpl$AjcClosure21(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slots 0 and 1 are both cast to GanttIFImpl, so a value of another type in either slot
		// makes this call throw ClassCastException.
		GanttIFImpl.updateTaskDependency_aroundBody20((GanttIFImpl) state[0], (GanttIFImpl) state[1],
				Conversions.intValue(state[2]), (TaskBase) state[3], (List) state[4], (JoinPoint) state[5]);
		return null;
	}
}
