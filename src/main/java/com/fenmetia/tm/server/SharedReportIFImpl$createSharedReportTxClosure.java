/*
 * AspectJ around-closure that calls createSharedReportTransactional with the SharedReportIFImpl at
 * state slot 0, five ints unboxed from slots 1 to 5 and the JoinPoint at slot 6. It then boxes the
 * int result for the Object return.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SharedReportIFImpl$createSharedReportTxClosure extends AroundClosure {
    public SharedReportIFImpl$createSharedReportTxClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.intObject(SharedReportIFImpl.createSharedReportTransactional((SharedReportIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint) state[6]));
    }
}
