/*
 * Lets AspectJ around advice run createTaskReport_aroundBody2 later, reading the instance and all
 * eight call values from state slots 0 to 8 rather than from run's arguments.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Project;

import java.util.HashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskReportIFImpl$AjcClosure3 extends AroundClosure {
    public TaskReportIFImpl$AjcClosure3(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);

        {
            // Slots 1, 2 and 5 are unboxed to int; the int result is boxed with
            // Conversions.intObject so run can return it as an Object.
            return Conversions.intObject(TaskReportIFImpl.createTaskReport_aroundBody2((TaskReportIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), ((Project) state[3]), ((String) state[4]), Conversions.intValue(state[5]), (FormSetting) state[6], ((HashMap) state[7]), (JoinPoint) state[8]));
        }
    }
}
