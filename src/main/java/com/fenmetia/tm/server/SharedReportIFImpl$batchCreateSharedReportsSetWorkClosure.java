/*
 * AspectJ around-closure that calls batchCreateSharedReportsSetWork on the SharedReportIFImpl
 * given in run's args[0]. The four ints come from state slots 1 to 4, the Set from slot 5 and the
 * JoinPoint from slot 6, and run then returns null.
 */
package com.fenmetia.tm.server;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SharedReportIFImpl$batchCreateSharedReportsSetWorkClosure extends AroundClosure {
    public SharedReportIFImpl$batchCreateSharedReportsSetWorkClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SharedReportIFImpl.batchCreateSharedReportsSetWork((SharedReportIFImpl) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (Set) state[5], (JoinPoint) state[6]);
        return null;
    }
}
