/*
 * Packs one executeTaskCensoringState call into an AspectJ around-advice closure. Calling run
 * casts the captured values back and invokes the static body method.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure167 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure167(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		// The receiver is taken from args[0] of run. Company, user, the boxed int in slot 3, the
		// state definition, a String and the join point come from state.
		TaskFlowIFImpl.executeTaskCensoringState_aroundBody166((TaskFlowIFImpl)args[0],(Company)state[1],(User)state[2],Conversions.intValue(state[3]),(StateDef)state[4],(String)state[5],(JoinPoint)state[6]);
		// Null is returned because the body method yields nothing.
		return null;
	}
}
