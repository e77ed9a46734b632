/*
 * Replays a stored TaskFlowIFImpl.copyProcess_aroundBody288 call for AspectJ around advice,
 * rebuilding typed arguments from the state array and boxing the int result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure289 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure289(Object[] args){
		super(args);
	}

	@Override
	public Object run(Object[] args){
		Object[] state = super.state;
		// The instance comes from the args passed to run, not from state[0]; the other arguments
		// come from stored state.
		return Conversions.intObject(TaskFlowIFImpl.copyProcess_aroundBody288(((TaskFlowIFImpl)args[0]), (((Company)state[1])), (((FormSetting)state[2])), (((com.fenmetia.tm.data.Process)state[3])), (((JoinPoint)state[4]))));
	}
}
