/*
 * Wraps the setOwnerByUDA overload that takes a TaskIFImpl, Company, Project and two ints,
 * forwarding them to TaskFlowIFImpl.setOwnerByUDA_aroundBody120.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure121 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure121(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // Slot 0 is the TaskFlowIFImpl receiver and slot 1 is a TaskIFImpl, and args is not
        // consulted.
        TaskFlowIFImpl.setOwnerByUDA_aroundBody120((TaskFlowIFImpl) state[0], (TaskIFImpl) state[1], (Company) state[2], (Project) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint) state[6]);
        return null;
    }
}
