/*
 * AspectJ AroundClosure whose run calls
 * WorkSheetIFImpl.updateWorkSheetMasterDataLabel_aroundBody56 with the instance in state slot 0,
 * ints unboxed from slots 1 and 2, and a String from slot 3, returning null afterwards.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkSheetIFImpl$AjcClosure57 extends AroundClosure {
	public WorkSheetIFImpl$AjcClosure57(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		WorkSheetIFImpl.updateWorkSheetMasterDataLabel_aroundBody56((WorkSheetIFImpl) state[0],
				Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String) state[3],
				(JoinPoint) state[4]);
		return null;
	}
}
