/*
 * Lets AspectJ around advice run setupAutoEmail_aroundBody12 later, casting state slots 1 to 5 to
 * Company, User, Project, TaskReport and FormSetting and slot 6 to JoinPoint.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskReport;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskReportIFImpl$AjcClosure13 extends AroundClosure {
    public TaskReportIFImpl$AjcClosure13(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // The instance comes from run's argument, so state slot 0 is not read here.
        TaskReportIFImpl ajc$this = (TaskReportIFImpl) args[0];

        {
            TaskReportIFImpl.setupAutoEmail_aroundBody12(ajc$this, (Company) state[1], (User) state[2], (Project) state[3], (TaskReport) state[4], (FormSetting) state[5], (JoinPoint) state[6]);
        }
        // Returns null because the called method yields no value.
        return null;
    }
}
