/*
 * Replays captured state as a void call to TaskIFImpl.resetTaskCriticalPath_aroundBody128 and
 * returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResetTaskCriticalPathClosure extends AroundClosure
{

	public ResetTaskCriticalPathClosure(Object[] args)
	{
		super(args);
	}


	@Override
	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// The target comes from run's args[0]. The Company, Project and JoinPoint come from state
		// slots 1 to 3.
		TaskIFImpl.resetTaskCriticalPath_aroundBody128((TaskIFImpl) args[0], (Company) state[1],
				(Project) state[2], (JoinPoint) state[3]);
		return null;
	}

}
