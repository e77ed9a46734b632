/*
 * Lets around advice proceed into resetToDoOwnerAndToDoOwnerMapping_aroundBody332 by unpacking the
 * closure state, where every slot is only cast and none is unboxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure333 extends AroundClosure {

    public TaskFlowIFImpl$AjcClosure333(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slots 0 and 1 both hold TaskFlowIFImpl instances, and slot 5 is passed on as a boxed
        // Integer.
        TaskFlowIFImpl.resetToDoOwnerAndToDoOwnerMapping_aroundBody332((TaskFlowIFImpl)state[0],(TaskFlowIFImpl)state[1],(com.fenmetia.tm.data.Company)state[2],(com.fenmetia.tm.data.ToDo)state[3],(int[])state[4],(java.lang.Integer)state[5],(java.util.List)state[6],(JoinPoint)state[7]);
        return null;
    }
}
