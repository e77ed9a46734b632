/*
 * Packs one deleteToDo call into an AspectJ around-advice closure. Calling run restores the nine
 * captured values and invokes the static body method.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure159 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure159(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		// Slots 0 and 1 are both cast to TaskFlowIFImpl, slots 2 to 6 are unboxed to int, and slot
		// 7 is a raw List. The join point is in slot 8.
		TaskFlowIFImpl.deleteToDo_aroundBody158((TaskFlowIFImpl)state[0],(TaskFlowIFImpl)state[1],Conversions.intValue(state[2]),Conversions.intValue(state[3]),Conversions.intValue(state[4]),Conversions.intValue(state[5]),Conversions.intValue(state[6]),(List)state[7],(JoinPoint)state[8]);
		// Null is returned since the body method returns nothing.
		return null;
	}
}
