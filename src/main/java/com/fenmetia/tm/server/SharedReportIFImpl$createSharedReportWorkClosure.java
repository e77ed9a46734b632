/*
 * AspectJ around-closure that calls createSharedReportWork on the SharedReportIFImpl given in
 * run's args[0]. The five ints come from state slots 1 to 5 and the JoinPoint from slot 6, and the
 * int result is boxed for the return.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SharedReportIFImpl$createSharedReportWorkClosure extends AroundClosure {
    public SharedReportIFImpl$createSharedReportWorkClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return Conversions.intObject(SharedReportIFImpl.createSharedReportWork((SharedReportIFImpl) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint) state[6]));
    }
}
