/*
 * Replays captured state as a void call to TaskIFImpl.resetTaskCriticalPath_aroundBody130 and
 * returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResetTaskCriticalPathClosure2 extends AroundClosure
{

	public ResetTaskCriticalPathClosure2(Object[] args)
	{
		super(args);
	}


	@Override
	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// All four arguments, including the target in slot 0, are read from the state captured at
		// construction.
		TaskIFImpl.resetTaskCriticalPath_aroundBody130((TaskIFImpl) state[0], (Company) state[1],
				(Project) state[2], (JoinPoint) state[3]);
		return null;
	}

}
