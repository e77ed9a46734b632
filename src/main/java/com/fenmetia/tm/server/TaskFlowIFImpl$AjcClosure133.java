/*
 * Resumes an enableUdaTaskFlow call for around advice, passing an int, a ProjectBase, an int and a
 * boolean to TaskFlowIFImpl.enableUdaTaskFlow_aroundBody132.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.ProjectBase;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure133 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure133(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // The boolean in slot 4 is unboxed by Conversions.booleanValue, and the receiver is
        // args[0].
        TaskFlowIFImpl.enableUdaTaskFlow_aroundBody132((TaskFlowIFImpl) args[0], Conversions.intValue(state[1]), (ProjectBase) state[2], Conversions.intValue(state[3]), Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
        return null;
    }
}
