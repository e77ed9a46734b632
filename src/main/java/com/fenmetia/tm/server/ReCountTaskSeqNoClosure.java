/*
 * Replays captured state as a void call to TaskIFImpl.reCountTaskSeqNo_aroundBody102 and returns
 * null.
 */
package com.fenmetia.tm.server;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ReCountTaskSeqNoClosure extends AroundClosure
{

	public ReCountTaskSeqNoClosure(Object[] args)
	{
		super(args);
	}


	@Override
	public Object run(Object[] args)
	{
		Object[] state = this.state;
		// Slots 0 and 1 both hold TaskIFImpl instances. Slot 3 is passed as a raw Set, with no
		// check of its element types.
		TaskIFImpl.reCountTaskSeqNo_aroundBody102((TaskIFImpl) state[0], (TaskIFImpl) state[1],
				Conversions.intValue(state[2]), (Set) state[3], (JoinPoint) state[4]);
		return null;
	}

}
