/*
 * Passes a stored getTaskBase call to getTaskBase_aroundBody4 and returns its result unchanged to
 * the proceeding advice.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure5 extends AroundClosure {

    public TaskIFImpl$AjcClosure5(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slots 0 and 1 are both TaskIFImpl instances, and slots 2 and 3 are unboxed to int before
        // the call.
        return TaskIFImpl.getTaskBase_aroundBody4((TaskIFImpl) state[0], (TaskIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
