/*
 * Resumes createProjSubTeam_aroundBody4 for AspectJ around advice and returns its int result boxed
 * by Conversions.intObject.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TaskFlowIFImpl$AjcClosure5 extends AroundClosure {
    public TaskFlowIFImpl$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver comes from run's array slot 0. Captured state supplies the company, user,
        // one int, a string and the join point at slots 1 to 5.
        return Conversions.intObject(TaskFlowIFImpl.createProjSubTeam_aroundBody4((TaskFlowIFImpl) args[0], (Company) state[1], (User) state[2], Conversions.intValue(state[3]), (String) state[4], (JoinPoint) state[5]));
    }
}
