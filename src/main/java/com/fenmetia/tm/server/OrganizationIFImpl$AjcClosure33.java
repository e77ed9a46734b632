/*
 * Lets around advice proceed into createDepartmentsForStatus by calling OrganizationIFImpl's
 * static body and returning its result unchanged.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OrganizationIFImpl$AjcClosure33 extends AroundClosure {
    public OrganizationIFImpl$AjcClosure33(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The instance comes from run's args[0]; the list, two ints unboxed by
        // Conversions.intValue and the join point come from state slots one to four.
        return OrganizationIFImpl.createDepartmentsForStatus_aroundBody32((OrganizationIFImpl) args[0], (List) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
