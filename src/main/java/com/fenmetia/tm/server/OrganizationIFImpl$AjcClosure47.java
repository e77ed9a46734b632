/*
 * Lets around advice proceed into updateDepartments, passing the instance, list and join point
 * from state slots zero to two to the static body.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OrganizationIFImpl$AjcClosure47 extends AroundClosure {
    public OrganizationIFImpl$AjcClosure47(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        OrganizationIFImpl.updateDepartments_aroundBody46((OrganizationIFImpl) state[0], (List) state[1], (JoinPoint) state[2]);
        // The body yields nothing, so run returns null.
        return null;
    }
}
