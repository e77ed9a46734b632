/*
 * AspectJ around-closure that calls batchDeleteSharedReportsByUserKeyListAndParentKeyCall with two
 * SharedReportIFImpl references from state slots 0 and 1, three ints unboxed from slots 2 to 4 and
 * the JoinPoint at slot 5. Run returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SharedReportIFImpl$batchDeleteSharedReportsByUserKeyListAndParentKeyCallClosure extends AroundClosure {
    public SharedReportIFImpl$batchDeleteSharedReportsByUserKeyListAndParentKeyCallClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SharedReportIFImpl.batchDeleteSharedReportsByUserKeyListAndParentKeyCall((SharedReportIFImpl) state[0], (SharedReportIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
        return null;
    }
}
