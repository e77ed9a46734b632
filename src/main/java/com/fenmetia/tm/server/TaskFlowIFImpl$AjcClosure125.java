/*
 * Holds an updateToDo call's Company, int, two Strings and CtuDate so that around advice can
 * resume it through TaskFlowIFImpl.updateToDo_aroundBody124.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure125 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure125(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // The receiver comes from args[0]. Only slot 2 is unboxed, and the other slots are cast.
        TaskFlowIFImpl.updateToDo_aroundBody124((TaskFlowIFImpl) args[0], (Company) state[1], Conversions.intValue(state[2]), (String) state[3], (String) state[4], (CtuDate) state[5], (JoinPoint) state[6]);
        return null;
    }
}
