/*
 * Lets around advice proceed into archiveOrganizations by calling OrganizationIFImpl's static body
 * with the list, an int and the join point.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OrganizationIFImpl$AjcClosure13 extends AroundClosure {
    public OrganizationIFImpl$AjcClosure13(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The instance is cast from run's args[0], and the rest comes from state slots one to
        // three.
        OrganizationIFImpl.archiveOrganizations_aroundBody12((OrganizationIFImpl) args[0], (List) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
