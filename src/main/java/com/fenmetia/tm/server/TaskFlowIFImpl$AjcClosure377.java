/*
 * Resumes deleteStateInstanceEmailRules_aroundBody376 for AspectJ around advice. It reads the
 * receiver, state instance and join point from captured state slots 0 to 2 in that order, and
 * returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.StateInstance;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TaskFlowIFImpl$AjcClosure377 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure377(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        TaskFlowIFImpl.deleteStateInstanceEmailRules_aroundBody376((TaskFlowIFImpl) state[0], (StateInstance) state[1], (JoinPoint) state[2]);
        return null;
    }
}
