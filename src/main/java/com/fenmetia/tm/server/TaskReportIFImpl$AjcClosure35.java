/*
 * Lets AspectJ around advice run updateFreqReport_aroundBody34 later, reading the instance and all
 * seven call values from state slots 0 to 7.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskReportIFImpl$AjcClosure35 extends AroundClosure {
    public TaskReportIFImpl$AjcClosure35(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);

        {
            TaskReportIFImpl.updateFreqReport_aroundBody34((TaskReportIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), ((String) state[5]), Conversions.booleanValue(state[6]), (JoinPoint) state[7]);
        }
        // Returns null because the called method produces no value.
        return null;
    }
}
