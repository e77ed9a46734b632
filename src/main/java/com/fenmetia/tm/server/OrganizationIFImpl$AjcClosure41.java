/*
 * Lets around advice proceed into createCustomers via OrganizationIFImpl's static body, returning
 * its result as it is.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OrganizationIFImpl$AjcClosure41 extends AroundClosure {
    public OrganizationIFImpl$AjcClosure41(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The instance comes from run's args[0]; the customer list, two unboxed ints and the join
        // point come from state slots one to four.
        return OrganizationIFImpl.createCustomers_aroundBody40((OrganizationIFImpl) args[0], (List) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
