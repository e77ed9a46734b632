/*
 * AspectJ around-advice closure for enableTrigger: run passes the TriggerIFImpl from run's own
 * args[0], plus the int and JoinPoint from the captured state, to enableTrigger_aroundBody84 and
 * returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure85 extends AroundClosure {
    public TriggerIFImpl$AjcClosure85(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        TriggerIFImpl.enableTrigger_aroundBody84((TriggerIFImpl) args[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
