/*
 * Closure that resumes a cloneTaskNotification body with the receiver in state slot 0 and the same
 * argument layout as the args-based closure.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.TaskNotification;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure75 extends AroundClosure {

	public TriggerIFImpl$AjcClosure75(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Slot 3 holds the TaskNotification, slot 6 the List and slot 7 the join point; the rest
		// are unboxed to int.
		TriggerIFImpl.cloneTaskNotification_aroundBody74((TriggerIFImpl) state[0],
				Conversions.intValue(state[1]), Conversions
						.intValue(state[2]), (TaskNotification) state[3],
				Conversions.intValue(state[4]), Conversions
						.intValue(state[5]), (java.util.List) state[6],
				(JoinPoint) state[7]);
		return null;
	}
}
