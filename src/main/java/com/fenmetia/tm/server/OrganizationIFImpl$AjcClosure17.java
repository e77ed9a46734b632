/*
 * Lets around advice proceed into updateDepartment by invoking OrganizationIFImpl's static body,
 * then returning null since the body has no result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Department;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OrganizationIFImpl$AjcClosure17 extends AroundClosure {
    public OrganizationIFImpl$AjcClosure17(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The instance comes from run's args[0], and the department and join point from state
        // slots one and two.
        OrganizationIFImpl.updateDepartment_aroundBody16((OrganizationIFImpl) args[0], (Department) state[1], (JoinPoint) state[2]);
        return null;
    }
}
