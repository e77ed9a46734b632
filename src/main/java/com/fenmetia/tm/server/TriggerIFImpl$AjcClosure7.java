/*
 * Closure that resumes the clearTaskNotificationRecordNotNoticedAt body, taking the receiver, two
 * ints and the join point all from the captured state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure7 extends AroundClosure {

	public TriggerIFImpl$AjcClosure7(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		TriggerIFImpl.clearTaskNotificationRecordNotNoticedAt_aroundBody6((TriggerIFImpl) state[0], Conversions
				.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
		// Returns null; the body call's outcome is not passed back.
		return null;
	}
}
