/*
 * Stores a deleteToDo call's five ints and a List for around advice and replays them into
 * TaskFlowIFImpl.deleteToDo_aroundBody116.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure117 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure117(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // The List in slot 6 is cast to the raw type, so its elements are not checked here. The
        // receiver comes from args[0].
        TaskFlowIFImpl.deleteToDo_aroundBody116((TaskFlowIFImpl) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), (List) state[6], (JoinPoint) state[7]);
        return null;
    }
}
