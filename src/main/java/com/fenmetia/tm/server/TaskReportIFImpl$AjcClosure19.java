/*
 * Lets AspectJ around advice run setPublicReport_aroundBody18 later; every value, including the
 * instance in slot 0, is read from the state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskReportIFImpl$AjcClosure19 extends AroundClosure {
    public TaskReportIFImpl$AjcClosure19(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);

        {
            // Slots 1 and 2 are unboxed to int with Conversions.intValue, and slot 3 is cast to
            // String.
            TaskReportIFImpl.setPublicReport_aroundBody18((TaskReportIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), ((String) state[3]), (JoinPoint) state[4]);
        }
        return null;
    }
}
