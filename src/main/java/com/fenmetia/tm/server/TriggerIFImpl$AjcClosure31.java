/*
 * Closure that lets AspectJ around advice resume the deleteRule body: the constructor keeps the
 * captured arguments, and run unpacks them and calls the static body method.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TriggerIFImpl$AjcClosure31 extends AroundClosure {

	public TriggerIFImpl$AjcClosure31(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		TriggerIFImpl.deleteRule_aroundBody30(
				(com.fenmetia.tm.server.TriggerIFImpl) state[0],
				(com.fenmetia.tm.server.TriggerIFImpl) state[1],
				(com.fenmetia.tm.data.ProjectBase) state[2], (Integer) state[3],
				(com.fenmetia.tm.data.Company) state[4],
				(com.fenmetia.framework.servlet.FormSetting) state[5],
				(JoinPoint) state[6]);
		// Null is returned whatever the body does, so the caller of run gets no value back.
		return null;
	}
}
