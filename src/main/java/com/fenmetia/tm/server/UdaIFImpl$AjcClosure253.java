/*
 * Resumes a held reorderWorkSheetAttributeSeqNo call from saved state. Slots 0 and 1 both hold
 * UdaIFImpl instances, slots 2 to 4 hold boxed ints and slot 5 holds the JoinPoint.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure253 extends AroundClosure{

	public UdaIFImpl$AjcClosure253(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object ret = null;
		Object[] state = super.state;
		// Each slot is cast or unboxed in the body's parameter order, so a value stored in the
		// wrong slot fails at run time.
		UdaIFImpl.reorderWorkSheetAttributeSeqNo_aroundBody252(
							(UdaIFImpl) state[0],
							(com.fenmetia.tm.server.UdaIFImpl) state[1],
							Conversions.intValue(state[2]),
							Conversions.intValue(state[3]),
							Conversions.intValue(state[4]),
							(JoinPoint)state[5]);
		return ret;
	}

}
