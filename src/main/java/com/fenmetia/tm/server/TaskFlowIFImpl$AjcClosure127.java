/*
 * Counterpart of the Closure125 wrapper that calls updateToDo_aroundBody126 with the receiver from
 * state[0].
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure127 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure127(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // The slot layout matches Closure125, and run returns null because the body returns
        // nothing.
        TaskFlowIFImpl.updateToDo_aroundBody126((TaskFlowIFImpl) state[0], (Company) state[1], Conversions.intValue(state[2]), (String) state[3], (String) state[4], (CtuDate) state[5], (JoinPoint) state[6]);
        return null;
    }
}
