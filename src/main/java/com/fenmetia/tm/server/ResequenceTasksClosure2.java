/*
 * Replays captured state as a void call to TaskIFImpl.resequenceTasks_aroundBody122 and returns
 * null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResequenceTasksClosure2 extends AroundClosure
{

	public ResequenceTasksClosure2(Object[] args)
	{
		super(args);
	}


	@Override
	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// Two TaskIFImpl instances, three unboxed ints and the JoinPoint all come from state slots
		// 0 to 5, in this order, not from run's args.
		TaskIFImpl.resequenceTasks_aroundBody122((TaskIFImpl) state[0],
				(TaskIFImpl) state[1], Conversions.intValue(state[2]),
				Conversions.intValue(state[3]), Conversions.intValue(state[4]),
				(JoinPoint) state[5]);
		return null;
	}

}
