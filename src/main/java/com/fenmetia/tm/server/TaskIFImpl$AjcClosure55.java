/*
 * Passes a stored updateTask call to updateTask_aroundBody54 when AspectJ around advice proceeds.
 * The call carries a user, a company, a project, a TaskBase, a FormSetting and two flags.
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

public class TaskIFImpl$AjcClosure55 extends AroundClosure {

    /**
     * The array becomes the state read by run, and its order must follow the body's parameters.
     */
    public TaskIFImpl$AjcClosure55(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slots 0 and 1 are both cast to TaskIFImpl, and slots 7 and 8 are unboxed to boolean.
        // Null is returned because the body is void.
        TaskIFImpl.updateTask_aroundBody54((TaskIFImpl) state[0], (TaskIFImpl) state[1], (User) state[2], (Company) state[3], (Project) state[4], (TaskBase) state[5], (FormSetting) state[6], Conversions.booleanValue(state[7]), Conversions.booleanValue(state[8]), (JoinPoint) state[9]);
        return null;
    }
}
