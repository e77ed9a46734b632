/*
 * Closure that resumes another deleteRule body variant with seven arguments taken from the
 * captured state, slots 0 and 1 both cast to TriggerIFImpl.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TriggerIFImpl$AjcClosure41 extends AroundClosure {

	public TriggerIFImpl$AjcClosure41(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		TriggerIFImpl.deleteRule_aroundBody40(
				(com.fenmetia.tm.server.TriggerIFImpl) state[0],
				(com.fenmetia.tm.server.TriggerIFImpl) state[1],
				(com.fenmetia.tm.data.ProjectBase) state[2], (Integer) state[3],
				(com.fenmetia.tm.data.Company) state[4],
				(com.fenmetia.framework.servlet.FormSetting) state[5],
				(JoinPoint) state[6]);
		// The body's outcome is not passed on; run returns null.
		return null;
	}
}
