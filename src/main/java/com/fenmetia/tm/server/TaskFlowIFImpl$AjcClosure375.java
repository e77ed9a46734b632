/*
 * Resumes deleteStateInstanceEmailRules_aroundBody374 for AspectJ around advice. The receiver
 * comes from slot 0 of run's own array, and the state instance and join point come from captured
 * state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.StateInstance;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure375 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure375(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        TaskFlowIFImpl.deleteStateInstanceEmailRules_aroundBody374((TaskFlowIFImpl) args[0], (StateInstance) state[1], (JoinPoint) state[2]);
        return null;
    }
}
