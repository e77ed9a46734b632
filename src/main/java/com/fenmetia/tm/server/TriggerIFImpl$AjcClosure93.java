/*
 * AspectJ around-advice closure for enableWorkSheetTrigger: run takes the TriggerIFImpl from run's
 * args[0], and the two ints and JoinPoint from state indices 1 to 3, returning null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure93 extends AroundClosure {
    public TriggerIFImpl$AjcClosure93(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        TriggerIFImpl.enableWorkSheetTrigger_aroundBody92((TriggerIFImpl) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
