/*
 * AspectJ around-closure that calls deleteSharedReportsByParentObjKeyWork on the
 * SharedReportIFImpl given in run's args[0]. The ints come from state slots 1 and 2 and the
 * JoinPoint from slot 3, and run returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SharedReportIFImpl$deleteSharedReportsByParentObjKeyWorkClosure extends AroundClosure {
    public SharedReportIFImpl$deleteSharedReportsByParentObjKeyWorkClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SharedReportIFImpl.deleteSharedReportsByParentObjKeyWork((SharedReportIFImpl) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
