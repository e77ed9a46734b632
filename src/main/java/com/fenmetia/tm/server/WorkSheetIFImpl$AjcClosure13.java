/*
 * AspectJ AroundClosure whose run calls WorkSheetIFImpl.disableTaskFlowFlag_aroundBody12. It takes
 * the instance from run's own argument array, unboxes state slots 1 and 2 to int, and returns
 * null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIFImpl$AjcClosure13 extends AroundClosure {
	public WorkSheetIFImpl$AjcClosure13(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		WorkSheetIFImpl.disableTaskFlowFlag_aroundBody12((WorkSheetIFImpl) args[0],
				Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
		return null;
	}
}
