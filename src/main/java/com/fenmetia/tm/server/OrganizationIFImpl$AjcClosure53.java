/*
 * Lets around advice proceed into updateCustomers through OrganizationIFImpl's static body,
 * returning null as the body has no result.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OrganizationIFImpl$AjcClosure53 extends AroundClosure {
    public OrganizationIFImpl$AjcClosure53(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The instance comes from run's args[0], and the list and join point from state slots one
        // and two.
        OrganizationIFImpl.updateCustomers_aroundBody52((OrganizationIFImpl) args[0], (List) state[1], (JoinPoint) state[2]);
        return null;
    }
}
