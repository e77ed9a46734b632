/*
 * Lets around advice proceed into createStateCondDef_aroundBody78, rebuilding its arguments from
 * the stored state array and returning the int result boxed as an Integer.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure79 extends AroundClosure {

	public TaskFlowIFImpl$AjcClosure79(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// state[0] and state[1] are both cast to TaskFlowIFImpl; slots 2 to 11 unbox to ten ints
		// and slot 12 is the JoinPoint.
		return Conversions.intObject(TaskFlowIFImpl.createStateCondDef_aroundBody78((TaskFlowIFImpl) state[0],
				(TaskFlowIFImpl) state[1],
				Conversions.intValue(state[2]),
				Conversions.intValue(state[3]),
				Conversions.intValue(state[4]),
				Conversions.intValue(state[5]),
				Conversions.intValue(state[6]),
				Conversions.intValue(state[7]),
				Conversions.intValue(state[8]),
				Conversions.intValue(state[9]),
				Conversions.intValue(state[10]),
				Conversions.intValue(state[11]), (JoinPoint) state[12]));
	}
}
