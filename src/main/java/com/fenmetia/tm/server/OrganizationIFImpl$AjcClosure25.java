/*
 * Lets around advice proceed into updateCustomer through OrganizationIFImpl's static body,
 * returning null because the body yields nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Customer;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OrganizationIFImpl$AjcClosure25 extends AroundClosure {
    public OrganizationIFImpl$AjcClosure25(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The instance comes from run's args[0], and the customer and join point from state slots
        // one and two.
        OrganizationIFImpl.updateCustomer_aroundBody24((OrganizationIFImpl) args[0], (Customer) state[1], (JoinPoint) state[2]);
        return null;
    }
}
