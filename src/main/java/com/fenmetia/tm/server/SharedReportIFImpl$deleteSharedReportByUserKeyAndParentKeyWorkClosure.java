/*
 * AspectJ around-closure that calls deleteSharedReportByUserKeyAndParentKeyWork on the
 * SharedReportIFImpl passed as run's args[0]. The three ints come from state slots 1 to 3 and the
 * JoinPoint from slot 4, and run then returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SharedReportIFImpl$deleteSharedReportByUserKeyAndParentKeyWorkClosure extends AroundClosure {
    public SharedReportIFImpl$deleteSharedReportByUserKeyAndParentKeyWorkClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SharedReportIFImpl.deleteSharedReportByUserKeyAndParentKeyWork((SharedReportIFImpl) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
