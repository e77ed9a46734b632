/*
 * Lets AspectJ around advice run updateCustomizedReportByFormSetting_aroundBody30 later; the
 * instance, an int, a FormSetting and the JoinPoint all come from state slots 0 to 3.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskReportIFImpl$AjcClosure31 extends AroundClosure {
    public TaskReportIFImpl$AjcClosure31(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);

        {
            TaskReportIFImpl.updateCustomizedReportByFormSetting_aroundBody30((TaskReportIFImpl) state[0], Conversions.intValue(state[1]), (FormSetting) state[2], (JoinPoint) state[3]);
        }
        // No value comes back from the call, so run returns null.
        return null;
    }
}
