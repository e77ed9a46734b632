/*
 * Replays a captured argument array as a call to TaskIFImpl.createTask_aroundBody12 and boxes its
 * int result, for use as an AspectJ around closure.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CreateTaskClosure2 extends AroundClosure
{

	public CreateTaskClosure2(Object[] args)
	{
		super(args);
	}


	@Override
	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// Every argument, including the TaskIFImpl in slot 0, comes from the state captured at
		// construction. The slots must match these types in order.
		return Conversions.intObject(TaskIFImpl.createTask_aroundBody12((TaskIFImpl) state[0],
				(User) state[1], (Company) state[2], (Project) state[3],
				Conversions.intValue(state[4]), Conversions.intValue(state[5]),
				Conversions.intValue(state[6]), Conversions.intValue(state[7]),
				(FormSetting) state[8], Conversions.booleanValue(state[9]),
				(ValidationException) state[10], (JoinPoint) state[11]));
	}

}
