/*
 * Passes a stored unlockTask call to unlockTask_aroundBody44 when around advice proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure45 extends AroundClosure {

    public TaskIFImpl$AjcClosure45(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Every value comes from state, receiver included, and the arguments given to run are not
        // read. Null is returned.
        TaskIFImpl.unlockTask_aroundBody44((TaskIFImpl) state[0], (User) state[1], (Company) state[2], (TaskBase) state[3], (JoinPoint) state[4]);
        return null;
    }
}
