/*
 * Lets AspectJ around advice run updateFreqReport_aroundBody32 later, taking the instance from
 * run's argument and four ints, a String, a boolean and the JoinPoint from state slots 1 to 7.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskReportIFImpl$AjcClosure33 extends AroundClosure {
    public TaskReportIFImpl$AjcClosure33(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        TaskReportIFImpl ajc$this = (TaskReportIFImpl) args[0];

        {
            // Slot 6 is unboxed with Conversions.booleanValue and slots 1 to 4 with
            // Conversions.intValue.
            TaskReportIFImpl.updateFreqReport_aroundBody32(ajc$this, Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), ((String) state[5]), Conversions.booleanValue(state[6]), (JoinPoint) state[7]);
        }
        return null;
    }
}
