/*
 * Closure that resumes a cloneTaskNotification body, rebuilding nine arguments, among them a
 * TaskNotification and a List, from the captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.TaskNotification;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure57 extends AroundClosure {

	public TriggerIFImpl$AjcClosure57(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Ints sit in slots 2, 3, 5 and 6 and are unboxed with Conversions.intValue; the
		// TaskNotification in slot 4 is a plain cast.
		TriggerIFImpl.cloneTaskNotification_aroundBody56(
				(TriggerIFImpl) state[0], (TriggerIFImpl) state[1], Conversions
						.intValue(state[2]), Conversions.intValue(state[3]),
				(TaskNotification) state[4], Conversions
						.intValue(state[5]), Conversions.intValue(state[6]),
				(java.util.List) state[7], (JoinPoint) state[8]);
		return null;
	}
}
