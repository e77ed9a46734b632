/*
 * AspectJ around-advice closure: run calls disableTrigger_aroundBody98 with all arguments from the
 * captured state (TriggerIFImpl at 0, unboxed int at 1, JoinPoint at 2) and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure99 extends AroundClosure {
    public TriggerIFImpl$AjcClosure99(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        TriggerIFImpl.disableTrigger_aroundBody98((TriggerIFImpl) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
