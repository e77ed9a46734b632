/*
 * Lets AspectJ around advice run deleteTaskReport_aroundBody10 later, with the instance in state
 * slot 0, three ints in slots 1 to 3 and the JoinPoint in slot 4.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskReportIFImpl$AjcClosure11 extends AroundClosure {
    public TaskReportIFImpl$AjcClosure11(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        TaskReportIFImpl ajc$this = (TaskReportIFImpl) state[0];

        {
            TaskReportIFImpl.deleteTaskReport_aroundBody10(ajc$this, Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        }
        // The called method returns nothing, so run returns null to fit AroundClosure's Object
        // return type.
        return null;
    }
}
