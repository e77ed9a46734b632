/*
 * Replays a stored TaskFlowIFImpl.createToDoAndDeleteToDo_aroundBody296 call for AspectJ around
 * advice and hands back its result object unchanged.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure297 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure297(Object[] args){
		super(args);
	}

	@Override
	public Object run(Object[] args){
		Object[] state = super.state;
		// Slots 0 and 1 are both cast to TaskFlowIFImpl. Slots 6, 7, 8 and 10 unbox to int, 12 and
		// 14 to boolean, 13 is an int array and 15 the JoinPoint, so the state layout must match
		// the target's parameter list exactly.
		return TaskFlowIFImpl.createToDoAndDeleteToDo_aroundBody296(((TaskFlowIFImpl)state[0]), (((TaskFlowIFImpl)state[1])), (((FormSetting)state[2])), (((Company)state[3])), (((User)state[4])), (((Project)state[5])), (Conversions.intValue(state[6])), (Conversions.intValue(state[7])), (Conversions.intValue(state[8])), (((String)state[9])), (Conversions.intValue(state[10])), (((StateInstance)state[11])), (Conversions.booleanValue(state[12])), (((int[])state[13])), (Conversions.booleanValue(state[14])), (((JoinPoint)state[15])));
	}
}
