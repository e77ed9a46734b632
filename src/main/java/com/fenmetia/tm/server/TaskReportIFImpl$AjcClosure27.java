/*
 * Lets AspectJ around advice run createCustomizedReport_aroundBody26 later, reading the instance
 * from state slot 0 and the other fourteen values from slots 1 to 14, so run's own arguments are
 * not used.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskReportIFImpl$AjcClosure27 extends AroundClosure {
    public TaskReportIFImpl$AjcClosure27(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);

        {
            TaskReportIFImpl.createCustomizedReport_aroundBody26((TaskReportIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), ((String) state[4]), ((String) state[5]), ((String) state[6]), ((String) state[7]), ((String) state[8]), ((String) state[9]), ((String) state[10]), ((String) state[11]), ((String) state[12]), Conversions.intValue(state[13]), (JoinPoint) state[14]);
            // The called method yields no value, so run returns null.
            return null;
        }
    }
}
