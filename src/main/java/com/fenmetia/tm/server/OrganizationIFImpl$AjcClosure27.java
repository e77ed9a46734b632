/*
 * Lets around advice proceed into updateCustomer, passing the instance, customer and join point
 * from state slots zero to two to the static body.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Customer;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OrganizationIFImpl$AjcClosure27 extends AroundClosure {
    public OrganizationIFImpl$AjcClosure27(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        OrganizationIFImpl.updateCustomer_aroundBody26((OrganizationIFImpl) state[0], (Customer) state[1], (JoinPoint) state[2]);
        // Null is returned because the body has no value.
        return null;
    }
}
