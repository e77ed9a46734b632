/*
 * Passes a stored getTaskBase call with two int values to getTaskBase_aroundBody2 and returns its
 * result to the proceeding advice.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure3 extends AroundClosure {

    public TaskIFImpl$AjcClosure3(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Here only slot 0 holds a TaskIFImpl. Slots 1 and 2 are unboxed to int, and the JoinPoint
        // is slot 3.
        return TaskIFImpl.getTaskBase_aroundBody2((TaskIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
