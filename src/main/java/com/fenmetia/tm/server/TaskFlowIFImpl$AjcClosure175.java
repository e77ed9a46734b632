/*
 * Packs one createProcess call into an AspectJ around-advice closure. Calling run invokes the
 * static body method and returns its int result as an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure175 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure175(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		// The receiver comes from args[0] of run. Slot 2 is a boxed int, slots 3 to 7 are Strings,
		// and slot 8 is the join point.
		int ret = TaskFlowIFImpl.createProcess_aroundBody174((TaskFlowIFImpl)args[0],(Company)state[1],Conversions.intValue(state[2]),(String)state[3],(String)state[4],(String)state[5],(String)state[6],(String)state[7],(JoinPoint)state[8]);
		// The int result is boxed with Conversions.intObject because run must return Object.
		return Conversions.intObject(ret);
	}
}
