/*
 * Resumes an updateToDoSummary call for around advice, passing two ints and a String to
 * TaskFlowIFImpl.updateToDoSummary_aroundBody128.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure129 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure129(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // The receiver comes from args[0]. Slots 1 and 2 are unboxed, slot 3 is cast to String and
        // slot 4 is the JoinPoint.
        TaskFlowIFImpl.updateToDoSummary_aroundBody128((TaskFlowIFImpl) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String) state[3], (JoinPoint) state[4]);
        return null;
    }
}
