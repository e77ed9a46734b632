/*
 * Closure that resumes the createDueDateTrigger body: run rebuilds its eighteen arguments from the
 * captured state and hands back the int the body returns.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure39 extends AroundClosure {

	public TriggerIFImpl$AjcClosure39(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		// Conversions.intObject boxes the body's int result because run must return an Object;
		// slots 8 to 15 are Strings and slot 16 is unboxed to int with Conversions.intValue.
		return Conversions.intObject(TriggerIFImpl
				.createDueDateTrigger_aroundBody38(
						(com.fenmetia.tm.server.TriggerIFImpl) state[0],
						(com.fenmetia.tm.server.TriggerIFImpl) state[1],
						(com.fenmetia.framework.servlet.FormSetting) state[2],
						(com.fenmetia.framework.common.ValidationException) state[3],
						(com.fenmetia.tm.data.Project) state[4],
						(com.fenmetia.tm.data.Company) state[5],
						(com.fenmetia.tm.data.User) state[6],
						(java.util.HashMap) state[7], (String) state[8],
						(String) state[9], (String) state[10],
						(String) state[11], (String) state[12],
						(String) state[13], (String) state[14],
						(String) state[15], Conversions.intValue(state[16]),
						(JoinPoint) state[17]));
	}
}
