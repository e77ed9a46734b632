/*
 * Lets AspectJ around advice run deleteTaskReport_aroundBody8 later, taking the instance from
 * run's argument and three ints plus the JoinPoint from state slots 1 to 4.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskReportIFImpl$AjcClosure9 extends AroundClosure {
    public TaskReportIFImpl$AjcClosure9(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        TaskReportIFImpl ajc$this = (TaskReportIFImpl) args[0];

        {
            TaskReportIFImpl.deleteTaskReport_aroundBody8(ajc$this, Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        }
        // The call returns nothing, so run returns null.
        return null;
    }
}
