/*
 * AspectJ AroundClosure whose run calls WorkSheetIFImpl.enableTaskFlowFlag_aroundBody10. It reads
 * the instance from state slot 0, unboxes slots 1 and 2 to int, and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIFImpl$AjcClosure11 extends AroundClosure {
	public WorkSheetIFImpl$AjcClosure11(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		WorkSheetIFImpl.enableTaskFlowFlag_aroundBody10((WorkSheetIFImpl) state[0],
				Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
		return null;
	}
}
