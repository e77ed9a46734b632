/*
 * Replays captured state as a call to TaskIFImpl.moveOtherUdaSetTasks_aroundBody126 and returns
 * null, since that call yields no value.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MoveOtherUdaSetTasksClosure2 extends AroundClosure
{

	public MoveOtherUdaSetTasksClosure2(Object[] args)
	{
		super(args);
	}


	@Override
	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// The target TaskIFImpl is state slot 0, so all seven arguments are fixed when the closure
		// is built.
		TaskIFImpl.moveOtherUdaSetTasks_aroundBody126((TaskIFImpl) state[0], (User) state[1],
				(Company) state[2], (ProjectPath) state[3], Conversions.intValue(state[4]),
				(FormSetting) state[5], (JoinPoint) state[6]);
		return null;
	}

}
