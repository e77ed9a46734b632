/*
 * Lets around advice proceed into computeNextStateInstanceEmailRule_aroundBody370 and always
 * returns null to the advice.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure371 extends AroundClosure {

    public TaskFlowIFImpl$AjcClosure371(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The instance comes from args[0] of run, and state slots 1 to 3 give the Company, the
        // StateInstanceEmailRule and the JoinPoint.
        TaskFlowIFImpl.computeNextStateInstanceEmailRule_aroundBody370((TaskFlowIFImpl)args[0],(com.fenmetia.tm.data.Company)state[1],(com.fenmetia.tm.data.StateInstanceEmailRule)state[2],(JoinPoint)state[3]);
        return null;
    }
}
