/*
 * AspectJ around-closure that calls batchDeleteSharedReportsByUserKeyListAndParentKeyWork on the
 * SharedReportIFImpl given in run's args[0]. The int comes from state slot 1, the List from slot
 * 2, the int from slot 3 and the JoinPoint from slot 4, and run returns null.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SharedReportIFImpl$batchDeleteSharedReportsByUserKeyListAndParentKeyWorkClosure extends AroundClosure {
    public SharedReportIFImpl$batchDeleteSharedReportsByUserKeyListAndParentKeyWorkClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SharedReportIFImpl.batchDeleteSharedReportsByUserKeyListAndParentKeyWork((SharedReportIFImpl) args[0], Conversions.intValue(state[1]), (List) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
