/*
 * Lets AspectJ around advice run setupAutoEmail_aroundBody14 later; all seven values, the instance
 * included, come from the state array, so the arguments passed to run are ignored.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskReport;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskReportIFImpl$AjcClosure15 extends AroundClosure {
    public TaskReportIFImpl$AjcClosure15(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);

        {
            // A non-null slot of the wrong type throws ClassCastException here, before the method
            // runs.
            TaskReportIFImpl.setupAutoEmail_aroundBody14((TaskReportIFImpl) state[0], (Company) state[1], (User) state[2], (Project) state[3], (TaskReport) state[4], (FormSetting) state[5], (JoinPoint) state[6]);
        }
        return null;
    }
}
