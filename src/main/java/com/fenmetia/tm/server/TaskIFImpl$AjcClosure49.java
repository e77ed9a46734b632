/*
 * Passes a stored batchLockTasks call to batchLockTasks_aroundBody48 when around advice proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure49 extends AroundClosure {

    public TaskIFImpl$AjcClosure49(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver and all other values come from state, and the List is cast raw without an
        // element check. Null is returned.
        TaskIFImpl.batchLockTasks_aroundBody48((TaskIFImpl) state[0], (User) state[1], (Company) state[2], (List) state[3], (JoinPoint) state[4]);
        return null;
    }
}
