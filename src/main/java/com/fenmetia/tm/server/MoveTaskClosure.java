/*
 * Replays captured state as a void call to TaskIFImpl.moveTask_aroundBody104 and returns null to
 * the around advice.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MoveTaskClosure extends AroundClosure
{

	public MoveTaskClosure(Object[] args)
	{
		super(args);
	}


	@Override
	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// The target comes from run's args[0]. State slots 1 to 5 must match these types in this
		// order.
		TaskIFImpl.moveTask_aroundBody104((TaskIFImpl) args[0], (User) state[1],
				(Company) state[2], (ProjectPath) state[3], (FormSetting) state[4],
				(JoinPoint) state[5]);
		return null;
	}

}
