/*
 * AspectJ around-closure that calls batchCreateSharedReportsSetTransactional with the
 * SharedReportIFImpl at state slot 0, four ints from slots 1 to 4, the Set at slot 5 and the
 * JoinPoint at slot 6. The call is void, so run returns null.
 */
package com.fenmetia.tm.server;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SharedReportIFImpl$batchCreateSharedReportsSetTxClosure extends AroundClosure {
    public SharedReportIFImpl$batchCreateSharedReportsSetTxClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SharedReportIFImpl.batchCreateSharedReportsSetTransactional((SharedReportIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (Set) state[5], (JoinPoint) state[6]);
        return null;
    }
}
