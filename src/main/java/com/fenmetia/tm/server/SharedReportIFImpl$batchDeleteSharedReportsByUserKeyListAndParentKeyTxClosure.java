/*
 * AspectJ around-closure that calls batchDeleteSharedReportsByUserKeyListAndParentKeyTransactional
 * with the SharedReportIFImpl at state slot 0, an int at slot 1, the List at slot 2, an int at
 * slot 3 and the JoinPoint at slot 4. It returns null.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SharedReportIFImpl$batchDeleteSharedReportsByUserKeyListAndParentKeyTxClosure extends AroundClosure {
    public SharedReportIFImpl$batchDeleteSharedReportsByUserKeyListAndParentKeyTxClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SharedReportIFImpl.batchDeleteSharedReportsByUserKeyListAndParentKeyTransactional((SharedReportIFImpl) state[0], Conversions.intValue(state[1]), (List) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
