/*
 * Replays a stored TaskFlowIFImpl.executeProcessAction_aroundBody316 call, the ten-argument form,
 * for AspectJ around advice, boxing the int result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure317 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure317(Object[] args){
		super(args);
	}

	@Override
	public Object run(Object[] args){
		Object[] state = super.state;
		// Every slot, including the instance, comes from stored state. Slot 5 stays a plain
		// Object, slot 6 a boxed Integer, and slots 7 and 8 unbox to int.
		return Conversions.intObject(TaskFlowIFImpl.executeProcessAction_aroundBody316(((TaskFlowIFImpl)state[0]), (((FormSetting)state[1])), (((Company)state[2])), (((User)state[3])), (((Project)state[4])), (state[5]), (((Integer)state[6])), (Conversions.intValue(state[7])), (Conversions.intValue(state[8])), (((JoinPoint)state[9]))));
	}
}
