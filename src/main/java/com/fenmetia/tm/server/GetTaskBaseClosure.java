/*
 * Replays captured state as a call to TaskIFImpl.getTaskBase_aroundBody0 and returns its result
 * unchanged.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GetTaskBaseClosure extends AroundClosure
{

	public GetTaskBaseClosure(Object[] args)
	{
		super(args);
	}


	@Override
	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// The target is run's args[0]. The two ints are unboxed from state slots 1 and 2.
		return TaskIFImpl.getTaskBase_aroundBody0((TaskIFImpl) args[0],
				Conversions.intValue(state[1]), Conversions.intValue(state[2]),
				(JoinPoint) state[3]);
	}

}
