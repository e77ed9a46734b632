/*
 * Lets around advice proceed into createVendor by calling OrganizationIFImpl's static body and
 * boxing its int result with Conversions.intObject.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Vendor;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class OrganizationIFImpl$AjcClosure5 extends AroundClosure {
    public OrganizationIFImpl$AjcClosure5(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The instance comes from run's args[0]; the vendor, two unboxed ints and the join point
        // come from state slots one to four.
        return Conversions.intObject(OrganizationIFImpl.createVendor_aroundBody4((OrganizationIFImpl) args[0], (Vendor) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]));
    }
}
