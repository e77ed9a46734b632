/*
 * Passes a stored updateTask call to updateTask_aroundBody56 when around advice proceeds. This
 * form has a single TaskIFImpl and one flag.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskIFImpl$AjcClosure57 extends AroundClosure {

    /**
     * The array becomes the state read by run, except for the receiver, which run takes from its
     * own arguments.
     */
    public TaskIFImpl$AjcClosure57(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from args[0], and user, company, project, TaskBase and FormSetting
        // come from state. Slot 6 is unboxed to boolean, and null is returned.
        TaskIFImpl.updateTask_aroundBody56((TaskIFImpl) args[0], (User) state[1], (Company) state[2], (Project) state[3], (TaskBase) state[4], (FormSetting) state[5], Conversions.booleanValue(state[6]), (JoinPoint) state[7]);
        return null;
    }
}
