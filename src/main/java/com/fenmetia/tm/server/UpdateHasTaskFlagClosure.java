/*
 * Replays captured state as a void call to TaskIFImpl.updateHasTaskFlag_aroundBody114 and returns
 * null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UpdateHasTaskFlagClosure extends AroundClosure
{

	public UpdateHasTaskFlagClosure(Object[] args)
	{
		super(args);
	}


	@Override
	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// All arguments come from state: two TaskIFImpl instances, four unboxed ints and a
		// boolean, then the JoinPoint.
		TaskIFImpl.updateHasTaskFlag_aroundBody114((TaskIFImpl) state[0], (TaskIFImpl) state[1],
				Conversions.intValue(state[2]), Conversions.intValue(state[3]),
				Conversions.intValue(state[4]), Conversions.intValue(state[5]),
				Conversions.booleanValue(state[6]), (JoinPoint) state[7]);
		return null;
	}

}
