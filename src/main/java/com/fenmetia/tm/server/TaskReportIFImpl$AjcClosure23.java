/*
 * Lets AspectJ around advice run removeAutoEmail_aroundBody22 later, reading the instance, three
 * ints and the JoinPoint from state slots 0 to 4 and ignoring run's own arguments.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskReportIFImpl$AjcClosure23 extends AroundClosure {
    public TaskReportIFImpl$AjcClosure23(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);

        {
            TaskReportIFImpl.removeAutoEmail_aroundBody22((TaskReportIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        }
        // Null stands in for the absent return value.
        return null;
    }
}
