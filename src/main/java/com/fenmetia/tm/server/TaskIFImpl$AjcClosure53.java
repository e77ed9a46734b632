/*
 * Passes a stored batchUnlockTasks call to batchUnlockTasks_aroundBody52 when around advice
 * proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure53 extends AroundClosure {

    public TaskIFImpl$AjcClosure53(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // All values, receiver included, come from state, and the List is cast as a raw type. Null
        // is returned for the void body.
        TaskIFImpl.batchUnlockTasks_aroundBody52((TaskIFImpl) state[0], (User) state[1], (Company) state[2], (List) state[3], (JoinPoint) state[4]);
        return null;
    }
}
