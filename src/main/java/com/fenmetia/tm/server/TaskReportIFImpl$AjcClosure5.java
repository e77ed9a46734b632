/*
 * Lets AspectJ around advice run updateTaskReport_aroundBody4 later, with the instance from run's
 * argument and a Company, User, Project, int, String, FormSetting, HashMap and JoinPoint from
 * state slots 1 to 8.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.util.HashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskReportIFImpl$AjcClosure5 extends AroundClosure {
    public TaskReportIFImpl$AjcClosure5(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        TaskReportIFImpl ajc$this = (TaskReportIFImpl) args[0];

        {
            // Only slot 4 is unboxed; the others are plain casts, which let null through to the
            // called method.
            TaskReportIFImpl.updateTaskReport_aroundBody4(ajc$this, (Company) state[1], (User) state[2], (Project) state[3], Conversions.intValue(state[4]), ((String) state[5]), (FormSetting) state[6], ((HashMap) state[7]), (JoinPoint) state[8]);
        }
        return null;
    }
}
