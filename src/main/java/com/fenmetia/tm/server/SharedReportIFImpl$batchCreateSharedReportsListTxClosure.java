/*
 * AspectJ around-closure whose run unpacks the captured state in order: the SharedReportIFImpl at
 * slot 0, an int, a List, three more ints and the JoinPoint at slot 6. It passes them to
 * batchCreateSharedReportsListTransactional and returns that result unchanged.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SharedReportIFImpl$batchCreateSharedReportsListTxClosure extends AroundClosure {
    public SharedReportIFImpl$batchCreateSharedReportsListTxClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return SharedReportIFImpl.batchCreateSharedReportsListTransactional((SharedReportIFImpl) state[0], Conversions.intValue(state[1]), (List) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint) state[6]);
    }
}
