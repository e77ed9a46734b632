/*
 * Lets around advice proceed into resetToDoOwnerAndToDoOwnerMapping_aroundBody338 and always
 * returns null to the advice.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure339 extends AroundClosure {

    public TaskFlowIFImpl$AjcClosure339(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The instance comes from args[0] of run, not from the state, and state slots 1 to 6
        // supply the rest.
        TaskFlowIFImpl.resetToDoOwnerAndToDoOwnerMapping_aroundBody338((TaskFlowIFImpl)args[0],(com.fenmetia.tm.data.Company)state[1],(com.fenmetia.tm.data.ToDo)state[2],(int[])state[3],(java.lang.Integer)state[4],(java.util.List)state[5],(JoinPoint)state[6]);
        return null;
    }
}
