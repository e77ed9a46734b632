/*
 * Packs one createProcess call into an AspectJ around-advice closure. Calling run reads every
 * value from state and hands back the body method's int result in boxed form.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure177 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure177(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		// Slot 0 is the receiver, slot 2 is unboxed to int, and slots 3 to 7 are Strings. The run
		// argument array is ignored.
		int ret = TaskFlowIFImpl.createProcess_aroundBody176((TaskFlowIFImpl)state[0],(Company)state[1],Conversions.intValue(state[2]),(String)state[3],(String)state[4],(String)state[5],(String)state[6],(String)state[7],(JoinPoint)state[8]);
		// Boxing with Conversions.intObject lets the primitive result travel through the Object
		// return type.
		return Conversions.intObject(ret);
	}
}
