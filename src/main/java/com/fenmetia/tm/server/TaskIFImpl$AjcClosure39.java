/*
 * Passes a stored lockTask call, with a user, a company and a TaskBase, to lockTask_aroundBody38
 * when around advice proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure39 extends AroundClosure {

    public TaskIFImpl$AjcClosure39(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is read from run's arguments and the other three values from state. Null is
        // returned because the body is void.
        TaskIFImpl.lockTask_aroundBody38((TaskIFImpl) args[0], (User) state[1], (Company) state[2], (TaskBase) state[3], (JoinPoint) state[4]);
        return null;
    }
}
