/*
 * Closure that resumes a removeAndCreateAdditionalConditionForDueDate body, reading the receiver
 * from run's args and the other six arguments from the captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure43 extends AroundClosure {

	public TriggerIFImpl$AjcClosure43(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// args[0] takes the place of state[0] as receiver; slot 1 holds a boxed number unboxed to
		// int by Conversions.intValue.
		TriggerIFImpl.removeAndCreateAdditionalConditionForDueDate_aroundBody42(
				(com.fenmetia.tm.server.TriggerIFImpl) args[0], Conversions
						.intValue(state[1]),
				(com.fenmetia.tm.data.Project) state[2],
				(com.fenmetia.tm.data.Company) state[3],
				(com.fenmetia.tm.data.User) state[4],
				(com.fenmetia.framework.servlet.FormSetting) state[5],
				(JoinPoint) state[6]);
		return null;
	}
}
