/*
 * AspectJ around-closure that calls batchDeleteSharedReportsByOrgObjKeyTransactional with the
 * SharedReportIFImpl at state slot 0, ints at slots 1 and 2, the Set at slot 3 and the JoinPoint
 * at slot 4. It returns null.
 */
package com.fenmetia.tm.server;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SharedReportIFImpl$batchDeleteSharedReportsByOrgObjKeyTxClosure extends AroundClosure {
    public SharedReportIFImpl$batchDeleteSharedReportsByOrgObjKeyTxClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SharedReportIFImpl.batchDeleteSharedReportsByOrgObjKeyTransactional((SharedReportIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (Set) state[3], (JoinPoint) state[4]);
        return null;
    }
}
