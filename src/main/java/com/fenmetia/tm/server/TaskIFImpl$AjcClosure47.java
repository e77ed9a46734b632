/*
 * Passes a stored batchLockTasks call, with a user, a company and a List, to
 * batchLockTasks_aroundBody46 when around advice proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure47 extends AroundClosure {

    public TaskIFImpl$AjcClosure47(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is read from run's arguments, and the List is cast raw from state. Null is
        // returned.
        TaskIFImpl.batchLockTasks_aroundBody46((TaskIFImpl) args[0], (User) state[1], (Company) state[2], (List) state[3], (JoinPoint) state[4]);
        return null;
    }
}
