/*
 * AspectJ around-advice closure for archiveTrigger: run takes the TriggerIFImpl from the args
 * handed to run, and the int (unboxed by Conversions.intValue) and JoinPoint from the captured
 * state, then returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure81 extends AroundClosure {
    public TriggerIFImpl$AjcClosure81(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        TriggerIFImpl.archiveTrigger_aroundBody80((TriggerIFImpl) args[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
