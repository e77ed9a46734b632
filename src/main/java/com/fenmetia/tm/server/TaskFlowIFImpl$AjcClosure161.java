/*
 * Packs one executeTopicCensoringState call into an AspectJ around-advice closure. Calling run
 * casts the captured values back and invokes the static body method.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure161 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure161(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		// The receiver comes from args[0] of run. Slots 1 to 6 of state give company, user, a
		// boxed int, the state definition, a String and the join point.
		TaskFlowIFImpl.executeTopicCensoringState_aroundBody160((TaskFlowIFImpl)args[0],(Company)state[1],(User)state[2],Conversions.intValue(state[3]),(StateDef)state[4],(String)state[5],(JoinPoint)state[6]);
		// The body method is void, so run returns null.
		return null;
	}
}
