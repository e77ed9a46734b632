/*
 * Lets around advice proceed into resetToDoOwnerAndToDoOwnerMapping_aroundBody340 and always
 * returns null to the advice.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure341 extends AroundClosure {

    public TaskFlowIFImpl$AjcClosure341(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Every value, the instance included, is read from the saved state, and slot 4 is passed
        // on as a boxed Integer.
        TaskFlowIFImpl.resetToDoOwnerAndToDoOwnerMapping_aroundBody340((TaskFlowIFImpl)state[0],(com.fenmetia.tm.data.Company)state[1],(com.fenmetia.tm.data.ToDo)state[2],(int[])state[3],(java.lang.Integer)state[4],(java.util.List)state[5],(JoinPoint)state[6]);
        return null;
    }
}
