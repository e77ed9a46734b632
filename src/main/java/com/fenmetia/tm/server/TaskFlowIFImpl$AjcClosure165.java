/*
 * Packs one deleteToDo call into an AspectJ around-advice closure. Calling run unboxes and casts
 * the nine captured values and invokes the static body method.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure165 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure165(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		// Both slot 0 and slot 1 are cast to TaskFlowIFImpl, and five boxed ints follow in slots 2
		// to 6. The raw List is in slot 7 and the join point in slot 8.
		TaskFlowIFImpl.deleteToDo_aroundBody164((TaskFlowIFImpl)state[0],(TaskFlowIFImpl)state[1],Conversions.intValue(state[2]),Conversions.intValue(state[3]),Conversions.intValue(state[4]),Conversions.intValue(state[5]),Conversions.intValue(state[6]),(List)state[7],(JoinPoint)state[8]);
		// The body method is void, so null is returned.
		return null;
	}
}
