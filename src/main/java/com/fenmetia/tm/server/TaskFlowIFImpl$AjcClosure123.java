/*
 * Wraps the setOwnerByUDA overload that takes a TopicIFImpl, Company, Project and one int,
 * forwarding them to setOwnerByUDA_aroundBody122.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure123 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure123(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        // The layout differs from Closure121: it has a single int in slot 4, and the JoinPoint
        // sits in slot 5.
        TaskFlowIFImpl.setOwnerByUDA_aroundBody122((TaskFlowIFImpl) state[0], (TopicIFImpl) state[1], (Company) state[2], (Project) state[3], Conversions.intValue(state[4]), (JoinPoint) state[5]);
        return null;
    }
}
