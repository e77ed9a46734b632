/*
 * Replays captured state as a call to TaskIFImpl.moveOtherUdaSetTasks_aroundBody124. That call
 * yields no value, so run answers null to the around advice.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MoveOtherUdaSetTasksClosure extends AroundClosure
{

	public MoveOtherUdaSetTasksClosure(Object[] args)
	{
		super(args);
	}


	@Override
	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// The TaskIFImpl comes from run's args[0]. State slots 1 to 6 supply the rest, with slot 4
		// unboxed to int.
		TaskIFImpl.moveOtherUdaSetTasks_aroundBody124((TaskIFImpl) args[0], (User) state[1],
				(Company) state[2], (ProjectPath) state[3], Conversions.intValue(state[4]),
				(FormSetting) state[5], (JoinPoint) state[6]);
		return null;
	}

}
