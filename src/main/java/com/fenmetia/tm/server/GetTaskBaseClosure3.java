/*
 * Replays captured state as a call to the static TaskBaseTriggerCommit.getTaskBase_aroundBody0.
 * Every argument is taken from the state captured at construction, and the result is returned
 * unchanged.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GetTaskBaseClosure3 extends AroundClosure
{

	public GetTaskBaseClosure3(Object[] args)
	{
		super(args);
	}


	@Override
	public Object run(Object[] args)
	{
		Object[] state = this.state;
		return TaskBaseTriggerCommit.getTaskBase_aroundBody0((TaskBaseTriggerCommit) state[0],
				(TaskIFImpl) state[1], Conversions.intValue(state[2]),
				Conversions.intValue(state[3]), (JoinPoint) state[4]);
	}

}
