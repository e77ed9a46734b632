/*
 * Packs one createStateDef call, with twenty-two captured values, into an AspectJ around-advice
 * closure. Calling run restores each value by slot, invokes the static body method and returns its
 * int result boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure179 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure179(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		// Slots 0 and 1 are both cast to TaskFlowIFImpl. Slots 2, 3, 7, 8, 9 and 20 are boxed
		// ints, and slots 4 to 6 and 10 to 19 are Strings. Slot 21 is the join point, so any shift
		// in this layout misaligns every later argument.
		int ret = TaskFlowIFImpl.createStateDef_aroundBody178((TaskFlowIFImpl)state[0],(TaskFlowIFImpl)state[1],Conversions.intValue(state[2]),Conversions.intValue(state[3]),(String)state[4],(String)state[5],(String)state[6],Conversions.intValue(state[7]),Conversions.intValue(state[8]),Conversions.intValue(state[9]),(String)state[10],(String)state[11],(String)state[12],(String)state[13],(String)state[14],(String)state[15],(String)state[16],(String)state[17],(String)state[18],(String)state[19],Conversions.intValue(state[20]),(JoinPoint)state[21]);
		// The int result is boxed through Conversions.intObject to fit the Object return type.
		return Conversions.intObject(ret);
	}
}
