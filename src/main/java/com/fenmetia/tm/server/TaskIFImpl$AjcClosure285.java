/*
 * Passes a stored getTaskBase call to getTaskBase_aroundBody284 and hands its result straight back
 * to the advice that proceeded.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure285 extends AroundClosure {

    public TaskIFImpl$AjcClosure285(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slots 0 and 1 both hold TaskIFImpl instances, and slots 2 and 3 are unboxed to int. The
        // result is returned without conversion.
        return TaskIFImpl.getTaskBase_aroundBody284((TaskIFImpl) state[0], (TaskIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
