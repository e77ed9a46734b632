/*
 * Replays captured state as a void call to TaskIFImpl.reCountTaskSeqNo_aroundBody110 and returns
 * null.
 */
package com.fenmetia.tm.server;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ReCountTaskSeqNoClosure3 extends AroundClosure
{

	public ReCountTaskSeqNoClosure3(Object[] args)
	{
		super(args);
	}


	@Override
	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// Every argument, including the target in slot 0, comes from state, so what run receives
		// does not change the call.
		TaskIFImpl.reCountTaskSeqNo_aroundBody110((TaskIFImpl) state[0],
				Conversions.intValue(state[1]), (Set) state[2], (JoinPoint) state[3]);
		return null;
	}

}
