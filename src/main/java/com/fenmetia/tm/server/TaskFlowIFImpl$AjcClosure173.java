/*
 * Packs one createProcessCategory call into an AspectJ around-advice closure. Calling run reads
 * every value from the captured state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure173 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure173(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		// Slot 0 is the receiver and slots 1 to 3 hold company, String and join point. The run
		// argument array is unused.
		TaskFlowIFImpl.createProcessCategory_aroundBody172((TaskFlowIFImpl)state[0],(Company)state[1],(String)state[2],(JoinPoint)state[3]);
		return null;
	}
}
