/*
 * Packs one executeDocCensoringState call into an AspectJ around-advice closure. Calling run takes
 * all seven values, receiver included, from the captured state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure157 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure157(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		// Slot 3 holds a boxed int unboxed by Conversions.intValue. Slots 4 to 6 hold the state
		// definition, a String and the join point.
		TaskFlowIFImpl.executeDocCensoringState_aroundBody156((TaskFlowIFImpl)state[0],(Company)state[1],(User)state[2],Conversions.intValue(state[3]),(StateDef)state[4],(String)state[5],(JoinPoint)state[6]);
		// The body method is void, so null is returned.
		return null;
	}
}
