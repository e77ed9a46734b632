/*
 * Passes a stored unlockTask call, with a user, a company and a TaskBase, to
 * unlockTask_aroundBody42 when around advice proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure43 extends AroundClosure {

    public TaskIFImpl$AjcClosure43(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's arguments and the other three values from state. Null is
        // returned since the body is void.
        TaskIFImpl.unlockTask_aroundBody42((TaskIFImpl) args[0], (User) state[1], (Company) state[2], (TaskBase) state[3], (JoinPoint) state[4]);
        return null;
    }
}
