/*
 * Lets AspectJ around advice run createCustomizedReport_aroundBody24 later, taking the instance
 * from run's argument and the other fourteen values from state slots 1 to 14.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskReportIFImpl$AjcClosure25 extends AroundClosure {
    public TaskReportIFImpl$AjcClosure25(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        TaskReportIFImpl ajc$this = (TaskReportIFImpl) args[0];

        {
            // Slots 1 to 3 and 13 are ints and 4 to 12 are nine Strings; since those nine are all
            // cast to String, a mix-up among them raises no error and only feeds the wrong
            // parameters.
            TaskReportIFImpl.createCustomizedReport_aroundBody24(ajc$this, Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), ((String) state[4]), ((String) state[5]), ((String) state[6]), ((String) state[7]), ((String) state[8]), ((String) state[9]), ((String) state[10]), ((String) state[11]), ((String) state[12]), Conversions.intValue(state[13]), (JoinPoint) state[14]);
        }
        return null;
    }
}
