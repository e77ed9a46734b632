/*
 * AspectJ around-closure that calls deleteSharedReportByUserKeyAndParentKeyTransactional with the
 * SharedReportIFImpl at state slot 0, three ints unboxed from slots 1 to 3 and the JoinPoint at
 * slot 4. The call is void, so run returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SharedReportIFImpl$deleteSharedReportByUserKeyAndParentKeyTxClosure extends AroundClosure {
    public SharedReportIFImpl$deleteSharedReportByUserKeyAndParentKeyTxClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SharedReportIFImpl.deleteSharedReportByUserKeyAndParentKeyTransactional((SharedReportIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
