/*
 * AspectJ around-closure whose run calls batchCreateSharedReportsSetCall with state slots 0 and 1
 * as SharedReportIFImpl, slots 2 to 6 unboxed to ints and slot 7 as the JoinPoint. It then boxes
 * the int result for the Object return.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SharedReportIFImpl$batchCreateSharedReportsSetCallClosure extends AroundClosure {
    public SharedReportIFImpl$batchCreateSharedReportsSetCallClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.intObject(SharedReportIFImpl.batchCreateSharedReportsSetCall((SharedReportIFImpl) state[0], (SharedReportIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.intValue(state[6]), (JoinPoint) state[7]));
    }
}
