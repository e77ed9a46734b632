/*
 * Closure that resumes the updateDueDateRule body, taking every argument, receiver included, from
 * the six captured state slots.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TriggerIFImpl$AjcClosure37 extends AroundClosure {

	public TriggerIFImpl$AjcClosure37(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		TriggerIFImpl
				.updateDueDateRule_aroundBody36(
						(com.fenmetia.tm.server.TriggerIFImpl) state[0],
						(com.fenmetia.tm.data.Project) state[1],
						(com.fenmetia.tm.data.Company) state[2],
						(com.fenmetia.tm.data.User) state[3],
						(com.fenmetia.framework.servlet.FormSetting) state[4],
						(JoinPoint) state[5]);
		// Returns null after the body call, so run yields no value.
		return null;
	}
}
