/*
 * Packs one createStateDefs call into an AspectJ around-advice closure. Calling run casts the
 * twelve captured values back and invokes the static body method.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure181 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure181(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		// The receiver is taken from args[0] of run. Slots 1 to 3 and 10 are boxed ints, and slots
		// 4, 5, 7, 8 and 9 are String arrays. Slot 6 is a single String and slot 11 is the join
		// point.
		TaskFlowIFImpl.createStateDefs_aroundBody180((TaskFlowIFImpl)args[0],Conversions.intValue(state[1]),Conversions.intValue(state[2]),Conversions.intValue(state[3]),(String[])state[4],(String[])state[5],(String)state[6],(String[])state[7],(String[])state[8],(String[])state[9],Conversions.intValue(state[10]),(JoinPoint)state[11]);
		// The body method is void, so null is returned.
		return null;
	}
}
