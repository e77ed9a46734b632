/*
 * Replays a stored TaskFlowIFImpl.copyProcess_aroundBody290 call for AspectJ around advice and
 * returns its int result boxed.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure291 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure291(Object[] args){
		super(args);
	}

	@Override
	public Object run(Object[] args){
		Object[] state = super.state;
		// Every argument, including the instance in slot 0, comes from stored state, and the args
		// given to run are not read.
		return Conversions.intObject(TaskFlowIFImpl.copyProcess_aroundBody290(((TaskFlowIFImpl)state[0]), (((Company)state[1])), (((FormSetting)state[2])), (((com.fenmetia.tm.data.Process)state[3])), (((JoinPoint)state[4]))));
	}
}
