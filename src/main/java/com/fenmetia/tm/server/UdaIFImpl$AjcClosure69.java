/*
 * Proceeds into reorderProjAttributeSeqNo_aroundBody68, turning three stored boxed numbers back
 * into int arguments.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure69 extends AroundClosure {

	public UdaIFImpl$AjcClosure69(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Conversions.intValue unboxes slots 2 to 4, because the state array holds only objects.
		UdaIFImpl.reorderProjAttributeSeqNo_aroundBody68((UdaIFImpl)state[0], (UdaIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
		return null;
	}
}
