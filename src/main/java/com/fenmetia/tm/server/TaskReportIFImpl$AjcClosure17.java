/*
 * Lets AspectJ around advice run setPublicReport_aroundBody16 later, taking the instance from
 * run's argument and two ints, a String and the JoinPoint from state slots 1 to 4.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskReportIFImpl$AjcClosure17 extends AroundClosure {
    public TaskReportIFImpl$AjcClosure17(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        TaskReportIFImpl ajc$this = (TaskReportIFImpl) args[0];

        {
            TaskReportIFImpl.setPublicReport_aroundBody16(ajc$this, Conversions.intValue(state[1]), Conversions.intValue(state[2]), ((String) state[3]), (JoinPoint) state[4]);
        }
        // Returns null because the called method yields no value.
        return null;
    }
}
