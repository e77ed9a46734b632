/*
 * Lets AspectJ around advice run removeAutoEmail_aroundBody20 later, using run's first argument as
 * the instance and state slots 1 to 4 as three ints and the JoinPoint.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskReportIFImpl$AjcClosure21 extends AroundClosure {
    public TaskReportIFImpl$AjcClosure21(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        TaskReportIFImpl ajc$this = (TaskReportIFImpl) args[0];

        {
            TaskReportIFImpl.removeAutoEmail_aroundBody20(ajc$this, Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        }
        // The call has no result, so run answers null.
        return null;
    }
}
