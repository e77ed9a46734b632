/*
 * AspectJ around-closure that calls setFreqSharedReportForUserWork on the SharedReportIFImpl given
 * in run's args[0]. The three ints come from state slots 1 to 3, the boolean from slot 4 and the
 * JoinPoint from slot 5, and run returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SharedReportIFImpl$setFreqSharedReportForUserWorkClosure extends AroundClosure {
    public SharedReportIFImpl$setFreqSharedReportForUserWorkClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SharedReportIFImpl.setFreqSharedReportForUserWork((SharedReportIFImpl) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
        return null;
    }
}
