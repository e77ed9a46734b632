/*
 * AspectJ around-closure that calls batchDeleteSharedReportsByOrgObjKeyWork on the
 * SharedReportIFImpl passed in run's args[0]. The ints come from state slots 1 and 2, the Set from
 * slot 3 and the JoinPoint from slot 4, and run returns null.
 */
package com.fenmetia.tm.server;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SharedReportIFImpl$batchDeleteSharedReportsByOrgObjKeyWorkClosure extends AroundClosure {
    public SharedReportIFImpl$batchDeleteSharedReportsByOrgObjKeyWorkClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SharedReportIFImpl.batchDeleteSharedReportsByOrgObjKeyWork((SharedReportIFImpl) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (Set) state[3], (JoinPoint) state[4]);
        return null;
    }
}
