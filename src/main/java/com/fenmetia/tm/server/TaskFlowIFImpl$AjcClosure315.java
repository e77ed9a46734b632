/*
 * Replays a stored TaskFlowIFImpl.executeProcessAction_aroundBody314 call, the ten-argument form,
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

public class TaskFlowIFImpl$AjcClosure315 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure315(Object[] args){
		super(args);
	}

	@Override
	public Object run(Object[] args){
		Object[] state = super.state;
		// Slot 0 comes from the args given to run. Slot 5 passes as a plain Object, slot 6 as a
		// boxed Integer, and slots 7 and 8 unbox to int.
		return Conversions.intObject(TaskFlowIFImpl.executeProcessAction_aroundBody314(((TaskFlowIFImpl)args[0]), (((FormSetting)state[1])), (((Company)state[2])), (((User)state[3])), (((Project)state[4])), (state[5]), (((Integer)state[6])), (Conversions.intValue(state[7])), (Conversions.intValue(state[8])), (((JoinPoint)state[9]))));
	}
}
