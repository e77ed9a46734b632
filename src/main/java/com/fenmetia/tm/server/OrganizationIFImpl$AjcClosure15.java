/*
 * Lets around advice proceed into archiveOrganizations, reading the instance, list, int and join
 * point from state slots zero to three.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OrganizationIFImpl$AjcClosure15 extends AroundClosure {
    public OrganizationIFImpl$AjcClosure15(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        OrganizationIFImpl.archiveOrganizations_aroundBody14((OrganizationIFImpl) state[0], (List) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        // The body returns nothing, so run yields null to satisfy its Object return type.
        return null;
    }
}
