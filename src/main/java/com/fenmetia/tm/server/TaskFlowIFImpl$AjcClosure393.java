/*
 * Resumes deleteToDo_aroundBody392 for AspectJ around advice, using nine captured state slots, and
 * returns null.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure393 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure393(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 are both cast to TaskFlowIFImpl. Slots 2 to 6 are unboxed to int, followed
        // by a List and the join point.
        TaskFlowIFImpl.deleteToDo_aroundBody392((TaskFlowIFImpl) state[0], (TaskFlowIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.intValue(state[6]), (List) state[7], (JoinPoint) state[8]);
        return null;
    }
}
