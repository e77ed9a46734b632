/*
 * Closure that resumes the updateDueDateRule body with a receiver supplied through run's args and
 * the other five arguments from the captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TriggerIFImpl$AjcClosure35 extends AroundClosure {

	public TriggerIFImpl$AjcClosure35(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// The receiver comes from args[0], not state[0], so slot 0 of the captured state is not
		// read here.
		TriggerIFImpl
				.updateDueDateRule_aroundBody34(
						(com.fenmetia.tm.server.TriggerIFImpl) args[0],
						(com.fenmetia.tm.data.Project) state[1],
						(com.fenmetia.tm.data.Company) state[2],
						(com.fenmetia.tm.data.User) state[3],
						(com.fenmetia.framework.servlet.FormSetting) state[4],
						(JoinPoint) state[5]);
		return null;
	}
}
