/*
 * Lets around advice proceed into createCustomer by calling OrganizationIFImpl's static body and
 * boxing its int result as an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Customer;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OrganizationIFImpl$AjcClosure11 extends AroundClosure {
    public OrganizationIFImpl$AjcClosure11(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Every argument, the instance included, comes from the state array filled by the
        // constructor, so run's own args are not read.
        return Conversions.intObject(OrganizationIFImpl.createCustomer_aroundBody10((OrganizationIFImpl) state[0], (Customer) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]));
    }
}
