/*
 * Lets around advice proceed into createDepartment: run calls OrganizationIFImpl's static body
 * with the stored arguments and boxes its int result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Department;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OrganizationIFImpl$AjcClosure1 extends AroundClosure {
    public OrganizationIFImpl$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The instance is taken from run's args[0], while state slots one to four give the
        // department, two ints and the join point.
        return Conversions.intObject(OrganizationIFImpl.createDepartment_aroundBody0((OrganizationIFImpl) args[0], (Department) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]));
    }
}
