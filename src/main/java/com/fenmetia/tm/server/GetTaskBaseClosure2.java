/*
 * Replays captured state as a call to TaskIFImpl.getTaskBase_aroundBody112 and returns the result
 * as is. Every argument comes from the state captured at construction.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GetTaskBaseClosure2 extends AroundClosure
{

	public GetTaskBaseClosure2(Object[] args)
	{
		super(args);
	}


	@Override
	public Object run(Object[] args)
	{
		Object[] state = this.state;
		return TaskIFImpl.getTaskBase_aroundBody112((TaskIFImpl) state[0], (TaskIFImpl) state[1],
				Conversions.intValue(state[2]), Conversions.intValue(state[3]),
				(JoinPoint) state[4]);
	}

}
