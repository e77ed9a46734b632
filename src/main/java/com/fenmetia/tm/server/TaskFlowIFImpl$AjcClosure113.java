/*
 * Resumes a deleteMyToDo call for around advice by calling
 * TaskFlowIFImpl.deleteMyToDo_aroundBody112 with a Company, an int and the JoinPoint.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure113 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure113(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // The receiver is args[0], and the Company and int come from state slots 1 and 2.
        TaskFlowIFImpl.deleteMyToDo_aroundBody112((TaskFlowIFImpl) args[0], (Company) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
