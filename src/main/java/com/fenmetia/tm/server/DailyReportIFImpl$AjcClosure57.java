/*
 * Adapts the cloneDailyReportSettings body to an AspectJ around closure, replaying the argument
 * array captured by the constructor as a call.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure57 extends AroundClosure {

    public DailyReportIFImpl$AjcClosure57(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // Slots 1 to 3 hold boxed ints and are unboxed here; the body is void, so run returns
        // null.
        DailyReportIFImpl.cloneDailyReportSettings_aroundBody56((DailyReportIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
