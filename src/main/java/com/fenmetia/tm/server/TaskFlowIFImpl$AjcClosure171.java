/*
 * Packs one createProcessCategory call into an AspectJ around-advice closure, so the advice can
 * resume it through run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure171 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure171(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		// The receiver is read from args[0] of run. Company, the String and the join point come
		// from state slots 1 to 3.
		TaskFlowIFImpl.createProcessCategory_aroundBody170((TaskFlowIFImpl)args[0],(Company)state[1],(String)state[2],(JoinPoint)state[3]);
		return null;
	}
}
