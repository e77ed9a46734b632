/*
 * Resumes a reorderProjAttributeSeqNo call whose body takes two UdaIFImpl values. These come from
 * state slots 0 and 1, followed by three unboxed ints and the JoinPoint in slot 5.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure301 extends AroundClosure {

	public UdaIFImpl$AjcClosure301(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object ret = null;
		Object[] state = super.state;
		UdaIFImpl.reorderProjAttributeSeqNo_aroundBody300(
									(UdaIFImpl) state[0],
									(com.fenmetia.tm.server.UdaIFImpl) state[1],
									Conversions.intValue(state[2]),
								    Conversions.intValue(state[3]),
								    Conversions.intValue(state[4]),
								    (JoinPoint)state[5]);
		// Returns null; the args array handed to run is not read.
		return ret;
	}

}
