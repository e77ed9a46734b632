/*
 * AspectJ around-advice closure: run calls enableProjTrigger_aroundBody90 with every argument from
 * the captured state, namely the TriggerIFImpl at 0, ints unboxed from 1 and 2, and the JoinPoint
 * at 3.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure91 extends AroundClosure {
    public TriggerIFImpl$AjcClosure91(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        TriggerIFImpl.enableProjTrigger_aroundBody90((TriggerIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
