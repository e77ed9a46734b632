/*
 * Closure that resumes a removeAndCreateAdditionalConditionForDueDate body, taking all seven
 * arguments, receiver included, from the captured state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure45 extends AroundClosure {

	public TriggerIFImpl$AjcClosure45(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Unlike the closure that reads args[0], the receiver here is state[0]; slot 1 is unboxed
		// to int.
		TriggerIFImpl.removeAndCreateAdditionalConditionForDueDate_aroundBody44(
				(com.fenmetia.tm.server.TriggerIFImpl) state[0], Conversions
						.intValue(state[1]),
				(com.fenmetia.tm.data.Project) state[2],
				(com.fenmetia.tm.data.Company) state[3],
				(com.fenmetia.tm.data.User) state[4],
				(com.fenmetia.framework.servlet.FormSetting) state[5],
				(JoinPoint) state[6]);
		return null;
	}
}
