/*
 * Resumes an intercepted updateTaskCount call for around advice by unpacking the eight captured
 * state slots in parameter order and calling the static body.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure135 extends AroundClosure {

	public TaskIFImpl$AjcClosure135(Object[] state) {
		super(state);
	}

	public Object run(Object[] ajc$args) {
		
                Object[] state = super.state;
                // Slots 4 to 6 are unboxed to boolean; the body returns nothing, so run hands back
                // null to the advice.
                TaskIFImpl.updateTaskCount_aroundBody134((com.fenmetia.tm.server.TaskIFImpl)state[0],(com.fenmetia.tm.server.TaskIFImpl)state[1],org.aspectj.runtime.internal.Conversions.intValue(state[2]),org.aspectj.runtime.internal.Conversions.intValue(state[3]),org.aspectj.runtime.internal.Conversions.booleanValue(state[4]),org.aspectj.runtime.internal.Conversions.booleanValue(state[5]),org.aspectj.runtime.internal.Conversions.booleanValue(state[6]),(JoinPoint)state[7]);
		return null;
	}
}
