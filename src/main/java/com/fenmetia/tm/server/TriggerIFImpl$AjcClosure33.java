/*
 * Closure that resumes the removeAndCreateAdditionalConditionForDueDate body when around advice
 * proceeds, rebuilding its eight arguments from the captured state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure33 extends AroundClosure {

	public TriggerIFImpl$AjcClosure33(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Slot 2 holds a boxed number, so Conversions.intValue turns it back into the int
		// parameter; the other slots are plain casts that throw ClassCastException on a wrong
		// type.
		TriggerIFImpl
				.removeAndCreateAdditionalConditionForDueDate_aroundBody32(
						(com.fenmetia.tm.server.TriggerIFImpl) state[0],
						(com.fenmetia.tm.server.TriggerIFImpl) state[1], Conversions
								.intValue(state[2]),
						(com.fenmetia.tm.data.Project) state[3],
						(com.fenmetia.tm.data.Company) state[4],
						(com.fenmetia.tm.data.User) state[5],
						(com.fenmetia.framework.servlet.FormSetting) state[6],
						(JoinPoint) state[7]);
		return null;
	}
}
