/*
 * Lets AspectJ around advice run createTaskReport_aroundBody0 later: the constructor hands the
 * captured values to AroundClosure, which keeps them in state, and run casts them back by
 * position.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Project;

import java.util.HashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskReportIFImpl$AjcClosure1 extends AroundClosure {
    public TaskReportIFImpl$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // The instance comes from run's own argument, not from state slot 0, so whoever calls run
        // chooses the receiver.
        TaskReportIFImpl ajc$this = (TaskReportIFImpl) args[0];

        {
            // Slots 1, 2 and 5 are unboxed to int, and the int result is boxed with
            // Conversions.intObject because run must return an Object.
            return Conversions.intObject(TaskReportIFImpl.createTaskReport_aroundBody0(ajc$this, Conversions.intValue(state[1]), Conversions.intValue(state[2]), ((Project) state[3]), ((String) state[4]), Conversions.intValue(state[5]), (FormSetting) state[6], ((HashMap) state[7]), (JoinPoint) state[8]));
        }
    }
}
