/*
 * Lets AspectJ around advice run updateTaskReport_aroundBody6 later, reading the instance from
 * state slot 0 and the Company, User, Project, int, String, FormSetting, HashMap and JoinPoint
 * from slots 1 to 8.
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

public class TaskReportIFImpl$AjcClosure7 extends AroundClosure {
    public TaskReportIFImpl$AjcClosure7(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);

        {
            TaskReportIFImpl.updateTaskReport_aroundBody6((TaskReportIFImpl) state[0], (Company) state[1], (User) state[2], (Project) state[3], Conversions.intValue(state[4]), ((String) state[5]), (FormSetting) state[6], ((HashMap) state[7]), (JoinPoint) state[8]);
        }
        // Returns null since the call yields no value.
        return null;
    }
}
