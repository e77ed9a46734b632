/*
 * Closure that resumes the clearTaskNotificationRecordNotNoticedAt body, taking the receiver from
 * run's args and two ints plus the join point from the captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure5 extends AroundClosure {

	public TriggerIFImpl$AjcClosure5(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		TriggerIFImpl.clearTaskNotificationRecordNotNoticedAt_aroundBody4((TriggerIFImpl) args[0], Conversions
				.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
		return null;
	}
}
