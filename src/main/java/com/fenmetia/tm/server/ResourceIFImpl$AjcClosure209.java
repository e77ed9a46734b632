/*
 * Lets around advice proceed into clearResourceUsagesOfMilestoneTask_aroundBody208 using only the
 * saved state array, so run ignores its own arguments.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure209 extends AroundClosure {
    public ResourceIFImpl$AjcClosure209(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // Slot order must match the body's parameters, or a cast throws ClassCastException.
        ResourceIFImpl.clearResourceUsagesOfMilestoneTask_aroundBody208((ResourceIFImpl) state[0], (Company) state[1], (Project) state[2], (JoinPoint) state[3]);
        return null;
    }
}
