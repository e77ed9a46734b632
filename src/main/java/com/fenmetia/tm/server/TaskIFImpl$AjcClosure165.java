/*
 * Resumes an intercepted createScheduleDraft call for around advice, which expects an Object back,
 * so the int the body returns is boxed before leaving run.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskIFImpl$AjcClosure165 extends AroundClosure {
   public TaskIFImpl$AjcClosure165(Object[] state){super(state);}

    /**
     * Called by the around advice to run the original body; the body executes only when this
     * method is called.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;

        // The target is args[0], not state[0]; slots 1, 4 and 5 unbox to int, slot 2 is the
        // Project and slots 3 and 6 are Strings, in the body's parameter order.
        return org.aspectj.runtime.internal.Conversions.intObject(TaskIFImpl.createScheduleDraft_aroundBody164((com.fenmetia.tm.server.TaskIFImpl)args[0],
                                                                                                               org.aspectj.runtime.internal.Conversions.intValue(state[1]),
                                                                                                               (com.fenmetia.tm.data.Project)state[2],
                                                                                                               (java.lang.String)state[3],
                                                                                                               org.aspectj.runtime.internal.Conversions.intValue(state[4]),
                                                                                                               org.aspectj.runtime.internal.Conversions.intValue(state[5]),
                                                                                                               (java.lang.String)state[6],
                                                                                                               (JoinPoint)state[7]));
    }			
}
