/*
 * Resumes an intercepted updateTaskCount call for around advice: the run argument is ignored and
 * the static body receives the eight captured state values in order.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure149 extends AroundClosure {

	public TaskIFImpl$AjcClosure149(Object[] state) {
		super(state);
	}

	public Object run(Object[] ajc$args) {
		
                Object[] state = super.state;
		
                // Slots 0 and 1 are both cast to TaskIFImpl, slots 2 and 3 unboxed to int and
                // slots 4 to 6 to boolean; a mismatched type in a cast slot fails with
                // ClassCastException.
                TaskIFImpl.updateTaskCount_aroundBody148((com.fenmetia.tm.server.TaskIFImpl)state[0],
                                                         (com.fenmetia.tm.server.TaskIFImpl)state[1],
                                                         org.aspectj.runtime.internal.Conversions.intValue(state[2]),
                                                         org.aspectj.runtime.internal.Conversions.intValue(state[3]),
                                                         org.aspectj.runtime.internal.Conversions.booleanValue(state[4]),
                                                         org.aspectj.runtime.internal.Conversions.booleanValue(state[5]),
                                                         org.aspectj.runtime.internal.Conversions.booleanValue(state[6]),
                                                         (JoinPoint)state[7]);
		// The body is void, so the advice gets null back.
		return null;
	}
}
