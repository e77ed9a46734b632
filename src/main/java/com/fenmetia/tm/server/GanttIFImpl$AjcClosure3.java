/*
 * Lets AspectJ around advice proceed into a void GanttIFImpl body taking three ints and a
 * FormSetting, with all values read from captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Around closure that runs the original body of createGanttSettings.
public class GanttIFImpl$AjcClosure3 extends AroundClosure {

	public GanttIFImpl$AjcClosure3(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// State slot 0 is the receiver, slots 1 to 3 are unboxed to int, slot 4 is the FormSetting
		// and slot 5 the JoinPoint.
		GanttIFImpl.createGanttSettings_aroundBody2((GanttIFImpl) state[0], Conversions.intValue(state[1]),
				Conversions.intValue(state[2]), Conversions.intValue(state[3]), (FormSetting) state[4],
				(JoinPoint) state[5]);
		return null;
	}
}
