/*
 * Lets AspectJ around advice run updateCustomizedReportByFormSetting_aroundBody28 later, with the
 * instance from run's argument, an int from state slot 1, a FormSetting from slot 2 and the
 * JoinPoint from slot 3.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskReportIFImpl$AjcClosure29 extends AroundClosure {
    public TaskReportIFImpl$AjcClosure29(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        TaskReportIFImpl ajc$this = (TaskReportIFImpl) args[0];

        {
            TaskReportIFImpl.updateCustomizedReportByFormSetting_aroundBody28(ajc$this, Conversions.intValue(state[1]), (FormSetting) state[2], (JoinPoint) state[3]);
        }
        // Returns null since the called method gives no result.
        return null;
    }
}
