/*
 * Closure that resumes a cloneTaskNotification body, taking the receiver from run's args and the
 * other seven arguments from the captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.TaskNotification;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure73 extends AroundClosure {

	public TriggerIFImpl$AjcClosure73(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Ints in slots 1, 2, 4 and 5 are unboxed; slot 3 is the TaskNotification and slot 6 a raw
		// List.
		TriggerIFImpl.cloneTaskNotification_aroundBody72(
				(TriggerIFImpl) args[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), (TaskNotification) state[3],
				Conversions.intValue(state[4]),
				Conversions.intValue(state[5]), (java.util.List) state[6],
				(JoinPoint) state[7]);
		return null;
	}
}
