/*
 * AspectJ around-advice closure: run reads five state slots (TriggerIFImpl at 0 and 1, ints at 2
 * and 3, JoinPoint at 4) and passes them to clearTaskNotificationRecordNotNoticedAt_aroundBody8,
 * returning null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TriggerIFImpl$AjcClosure9 extends AroundClosure {
    public TriggerIFImpl$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        TriggerIFImpl.clearTaskNotificationRecordNotNoticedAt_aroundBody8((TriggerIFImpl) state[0], (TriggerIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
