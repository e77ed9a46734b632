/*
 * Replays captured state as a void call to TaskIFImpl.resequenceTasks_aroundBody100 and returns
 * null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResequenceTasksClosure extends AroundClosure
{

	public ResequenceTasksClosure(Object[] args)
	{
		super(args);
	}


	@Override
	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// Slots 0 and 1 hold TaskIFImpl instances and slots 2 to 4 are unboxed ints. All of them
		// come from state, not from run's args.
		TaskIFImpl.resequenceTasks_aroundBody100((TaskIFImpl) state[0],
				(TaskIFImpl) state[1], Conversions.intValue(state[2]),
				Conversions.intValue(state[3]), Conversions.intValue(state[4]),
				(JoinPoint) state[5]);
		return null;
	}

}
