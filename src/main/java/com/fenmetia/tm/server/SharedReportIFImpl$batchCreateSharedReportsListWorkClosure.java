/*
 * AspectJ around-closure that calls batchCreateSharedReportsListWork. The SharedReportIFImpl
 * target comes from run's args[0], so it is the one supplied at proceed time. The int, List, three
 * ints and JoinPoint come from state slots 1 to 6, and the result is returned unchanged.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SharedReportIFImpl$batchCreateSharedReportsListWorkClosure extends AroundClosure {
    public SharedReportIFImpl$batchCreateSharedReportsListWorkClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return SharedReportIFImpl.batchCreateSharedReportsListWork((SharedReportIFImpl) args[0], Conversions.intValue(state[1]), (List) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint) state[6]);
    }
}
