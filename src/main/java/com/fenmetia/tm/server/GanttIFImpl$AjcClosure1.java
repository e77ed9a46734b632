/*
 * Holds the values for one createGanttSettings_aroundBody0 call and makes that call when run is
 * invoked, returning null because the call has no result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GanttIFImpl$AjcClosure1 extends AroundClosure {

	/**
	 * The array passed here becomes the inherited state field that run reads.
	 */
	public GanttIFImpl$AjcClosure1(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		 // The GanttIFImpl comes from run's own array; the three ints, the FormSetting and the
		 // JoinPoint come from state slots one to five, and slot zero is not read.
		 GanttIFImpl.createGanttSettings_aroundBody0((GanttIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (FormSetting)state[4], (JoinPoint)state[5]);
		 return null;
	}

}
