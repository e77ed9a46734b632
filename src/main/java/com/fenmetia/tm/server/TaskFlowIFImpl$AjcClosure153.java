/*
 * Packs one deleteToDo call into an AspectJ around-advice closure. Calling run unboxes and casts
 * the nine captured values and invokes the static body method.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure153 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure153(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		// Slots 0 and 1 are both cast to TaskFlowIFImpl. Slots 2 to 6 are boxed ints restored with
		// Conversions.intValue, and slot 7 is passed on as a raw List.
		TaskFlowIFImpl.deleteToDo_aroundBody152((TaskFlowIFImpl)state[0],(TaskFlowIFImpl)state[1],Conversions.intValue(state[2]),Conversions.intValue(state[3]),Conversions.intValue(state[4]),Conversions.intValue(state[5]),Conversions.intValue(state[6]),(List)state[7],(JoinPoint)state[8]);
		// The body method is void, so run returns null.
		return null;
	}
}
