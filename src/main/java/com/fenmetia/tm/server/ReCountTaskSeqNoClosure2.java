/*
 * Replays captured state as a void call to TaskIFImpl.reCountTaskSeqNo_aroundBody108 and returns
 * null.
 */
package com.fenmetia.tm.server;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ReCountTaskSeqNoClosure2 extends AroundClosure
{

	public ReCountTaskSeqNoClosure2(Object[] args)
	{
		super(args);
	}


	@Override
	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// The target comes from run's args[0]. The int, the Set and the JoinPoint come from state
		// slots 1 to 3.
		TaskIFImpl.reCountTaskSeqNo_aroundBody108((TaskIFImpl) args[0],
				Conversions.intValue(state[1]), (Set) state[2], (JoinPoint) state[3]);
		return null;
	}

}
