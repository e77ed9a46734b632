/*
 * Passes a stored updateTaskBaseMilestoneData call to updateTaskBaseMilestoneData_aroundBody298
 * when around advice proceeds.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure299 extends AroundClosure {

    public TaskIFImpl$AjcClosure299(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver and the three unboxed ints all come from state, and the arguments given to
        // run are not read. Null is returned.
        TaskIFImpl.updateTaskBaseMilestoneData_aroundBody298((TaskIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
