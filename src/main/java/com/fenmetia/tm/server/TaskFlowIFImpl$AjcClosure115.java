/*
 * Variant of the deleteMyToDo wrapper that calls deleteMyToDo_aroundBody114 and keeps the receiver
 * captured in state[0].
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure115 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure115(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // run ignores its args entirely and returns null, since the body returns nothing.
        TaskFlowIFImpl.deleteMyToDo_aroundBody114((TaskFlowIFImpl) state[0], (Company) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
