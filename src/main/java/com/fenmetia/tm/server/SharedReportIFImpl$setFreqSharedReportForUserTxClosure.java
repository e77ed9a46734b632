/*
 * AspectJ around-closure that calls setFreqSharedReportForUserTransactional with the
 * SharedReportIFImpl at state slot 0, three ints from slots 1 to 3, slot 4 unboxed to a boolean
 * and the JoinPoint at slot 5. It returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SharedReportIFImpl$setFreqSharedReportForUserTxClosure extends AroundClosure {
    public SharedReportIFImpl$setFreqSharedReportForUserTxClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SharedReportIFImpl.setFreqSharedReportForUserTransactional((SharedReportIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
        return null;
    }
}
