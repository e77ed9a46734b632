/*
 * Packs one createStateDefs call into an AspectJ around-advice closure. Calling run reads all
 * twelve values from the captured state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure183 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure183(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		// Slot 0 is the receiver. Ints sit in slots 1 to 3 and 10, String arrays in 4, 5, 7, 8 and
		// 9, and the lone String in 6.
		TaskFlowIFImpl.createStateDefs_aroundBody182((TaskFlowIFImpl)state[0],Conversions.intValue(state[1]),Conversions.intValue(state[2]),Conversions.intValue(state[3]),(String[])state[4],(String[])state[5],(String)state[6],(String[])state[7],(String[])state[8],(String[])state[9],Conversions.intValue(state[10]),(JoinPoint)state[11]);
		// Null is returned because the body method has no result.
		return null;
	}
}
