/*
 * AspectJ around-closure that calls deleteSharedReportTransactional with the SharedReportIFImpl at
 * state slot 0, ints at slots 1 and 2 and the JoinPoint at slot 3. It returns null because the
 * call is void.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SharedReportIFImpl$deleteSharedReportTxClosure extends AroundClosure {
    public SharedReportIFImpl$deleteSharedReportTxClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SharedReportIFImpl.deleteSharedReportTransactional((SharedReportIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
