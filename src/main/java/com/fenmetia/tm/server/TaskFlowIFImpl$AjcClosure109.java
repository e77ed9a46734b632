/*
 * Holds a createMyToDo call's Company, two Strings, an int and a CtuDate so that around advice can
 * resume it through TaskFlowIFImpl.createMyToDo_aroundBody108.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure109 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure109(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // The receiver comes from args[0]. Only the int in slot 4 is unboxed, and every other slot
        // is a plain cast.
        TaskFlowIFImpl.createMyToDo_aroundBody108((TaskFlowIFImpl) args[0], (Company) state[1], (String) state[2], (String) state[3], Conversions.intValue(state[4]), (CtuDate) state[5], (JoinPoint) state[6]);
        return null;
    }
}
