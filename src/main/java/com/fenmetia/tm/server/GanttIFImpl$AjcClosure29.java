/*
 * Lets AspectJ around advice proceed into a boolean-returning body and gives the advice that
 * result boxed as a Boolean object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.TaskBase;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Around closure that runs the original body of updatePercentCompletion.
public class GanttIFImpl$AjcClosure29 extends AroundClosure {

	public GanttIFImpl$AjcClosure29(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slot 2 is unboxed to int, slot 3 cast to TaskBase, slot 4 unboxed to float and slot 5
		// passed as a raw Map; booleanObject boxes the primitive result because run must return
		// Object.
		return Conversions.booleanObject(
				GanttIFImpl.updatePercentCompletion_aroundBody28((GanttIFImpl) state[0], (GanttIFImpl) state[1],
						Conversions.intValue(state[2]), (TaskBase) state[3], Conversions.floatValue(state[4]),
						(Map) state[5], (JoinPoint) state[6]));
	}
}
