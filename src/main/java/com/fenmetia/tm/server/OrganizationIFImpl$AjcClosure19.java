/*
 * Lets around advice proceed into updateDepartment, passing the instance, department and join
 * point from state slots zero to two to the static body.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Department;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OrganizationIFImpl$AjcClosure19 extends AroundClosure {
    public OrganizationIFImpl$AjcClosure19(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        OrganizationIFImpl.updateDepartment_aroundBody18((OrganizationIFImpl) state[0], (Department) state[1], (JoinPoint) state[2]);
        // The body has no result, so run returns null.
        return null;
    }
}
