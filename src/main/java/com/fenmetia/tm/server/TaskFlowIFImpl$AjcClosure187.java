/*
 * Packs one createStateDef call into an AspectJ around-advice closure. Calling run reads all
 * twenty-one values from the captured state array, calls the static body method and returns its
 * boxed int result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure187 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure187(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		// Slot 0 is the receiver. Ints are in slots 1, 2, 6, 7, 8 and 19, Strings in slots 3 to 5
		// and 9 to 18, and the join point is in slot 20.
		int ret = TaskFlowIFImpl.createStateDef_aroundBody186((TaskFlowIFImpl)state[0],Conversions.intValue(state[1]),Conversions.intValue(state[2]),(String)state[3],(String)state[4],(String)state[5],Conversions.intValue(state[6]),Conversions.intValue(state[7]),Conversions.intValue(state[8]),(String)state[9],(String)state[10],(String)state[11],(String)state[12],(String)state[13],(String)state[14],(String)state[15],(String)state[16],(String)state[17],(String)state[18],Conversions.intValue(state[19]),(JoinPoint)state[20]);
		// The primitive result is boxed through Conversions.intObject to match the Object return
		// type.
		return Conversions.intObject(ret);
	}
}
