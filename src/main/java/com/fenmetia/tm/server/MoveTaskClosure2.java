/*
 * Replays captured state as a void call to TaskIFImpl.moveTask_aroundBody106 and returns null to
 * the around advice.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MoveTaskClosure2 extends AroundClosure
{

	public MoveTaskClosure2(Object[] args)
	{
		super(args);
	}


	@Override
	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// All six arguments, including the target in slot 0, are read from state rather than from
		// run's args.
		TaskIFImpl.moveTask_aroundBody106((TaskIFImpl) state[0], (User) state[1],
				(Company) state[2], (ProjectPath) state[3], (FormSetting) state[4],
				(JoinPoint) state[5]);
		return null;
	}

}
