/*
 * Lets around advice proceed into clearResourceUsagesOfMilestoneTask_aroundBody206, a void body,
 * so run always returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure207 extends AroundClosure {
    public ResourceIFImpl$AjcClosure207(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // The target instance comes from run's args[0], not from the saved state, and state[0] is
        // never read here.
        ResourceIFImpl.clearResourceUsagesOfMilestoneTask_aroundBody206((ResourceIFImpl) args[0], (Company) state[1], (Project) state[2], (JoinPoint) state[3]);
        return null;
    }
}
