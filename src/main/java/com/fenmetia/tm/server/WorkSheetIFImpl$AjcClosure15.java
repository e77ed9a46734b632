/*
 * AspectJ AroundClosure whose run calls WorkSheetIFImpl.disableTaskFlowFlag_aroundBody14 with the
 * instance in state slot 0 and ints unboxed from slots 1 and 2, then returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIFImpl$AjcClosure15 extends AroundClosure {
	public WorkSheetIFImpl$AjcClosure15(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		WorkSheetIFImpl.disableTaskFlowFlag_aroundBody14((WorkSheetIFImpl) state[0],
				Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
		return null;
	}
}
