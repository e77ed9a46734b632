/*
 * Passes a stored updateTaskBaseMilestoneData call with three int values to
 * updateTaskBaseMilestoneData_aroundBody296 when around advice proceeds.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure297 extends AroundClosure {

    public TaskIFImpl$AjcClosure297(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's arguments, and the three ints are unboxed from state slots
        // 1 to 3. Null is returned for the void body.
        TaskIFImpl.updateTaskBaseMilestoneData_aroundBody296((TaskIFImpl) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
