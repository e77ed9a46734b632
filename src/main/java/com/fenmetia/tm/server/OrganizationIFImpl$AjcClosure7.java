/*
 * Lets around advice proceed into createVendor, boxing the static body's int result so run can
 * return it as an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Vendor;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OrganizationIFImpl$AjcClosure7 extends AroundClosure {
    public OrganizationIFImpl$AjcClosure7(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The instance, vendor, two unboxed ints and join point all come from state slots zero to
        // four, and run's args go unused.
        return Conversions.intObject(OrganizationIFImpl.createVendor_aroundBody6((OrganizationIFImpl) state[0], (Vendor) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]));
    }
}
