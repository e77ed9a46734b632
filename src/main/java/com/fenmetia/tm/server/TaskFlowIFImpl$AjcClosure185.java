/*
 * Packs one createStateDef call, with twenty-one captured values, into an AspectJ around-advice
 * closure. Calling run restores each value by slot, invokes the static body method and returns its
 * int result boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure185 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure185(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		// The receiver comes from args[0] of run. Boxed ints are in slots 1, 2, 6, 7, 8 and 19,
		// Strings in slots 3 to 5 and 9 to 18, and the join point in slot 20.
		int ret = TaskFlowIFImpl.createStateDef_aroundBody184((TaskFlowIFImpl)args[0],Conversions.intValue(state[1]),Conversions.intValue(state[2]),(String)state[3],(String)state[4],(String)state[5],Conversions.intValue(state[6]),Conversions.intValue(state[7]),Conversions.intValue(state[8]),(String)state[9],(String)state[10],(String)state[11],(String)state[12],(String)state[13],(String)state[14],(String)state[15],(String)state[16],(String)state[17],(String)state[18],Conversions.intValue(state[19]),(JoinPoint)state[20]);
		// Conversions.intObject boxes the int result, since run returns Object.
		return Conversions.intObject(ret);
	}
}
