/*
 * Carries the same createMyToDo arguments as the Closure109 wrapper, routed to
 * createMyToDo_aroundBody110 with the receiver taken from state[0].
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure111 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure111(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // Slot 1 is the Company, slots 2 and 3 are Strings, slot 4 is an int unboxed by
        // Conversions.intValue, slot 5 is the CtuDate and slot 6 is the JoinPoint. run returns
        // null.
        TaskFlowIFImpl.createMyToDo_aroundBody110((TaskFlowIFImpl) state[0], (Company) state[1], (String) state[2], (String) state[3], Conversions.intValue(state[4]), (CtuDate) state[5], (JoinPoint) state[6]);
        return null;
    }
}
