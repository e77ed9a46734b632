/*
 * Lets around advice proceed into createCustomers, handing the static body the captured arguments
 * and returning its result unchanged.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OrganizationIFImpl$AjcClosure43 extends AroundClosure {
    public OrganizationIFImpl$AjcClosure43(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The instance, list, two ints and join point come from state slots zero to four, and
        // run's args are not read.
        return OrganizationIFImpl.createCustomers_aroundBody42((OrganizationIFImpl) state[0], (List) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
