/*
 * Lets around advice proceed into updateVendor through OrganizationIFImpl's static body, and run
 * returns null because the body yields nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Vendor;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OrganizationIFImpl$AjcClosure21 extends AroundClosure {
    public OrganizationIFImpl$AjcClosure21(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The instance comes from run's args[0], and the vendor and join point from state slots
        // one and two.
        OrganizationIFImpl.updateVendor_aroundBody20((OrganizationIFImpl) args[0], (Vendor) state[1], (JoinPoint) state[2]);
        return null;
    }
}
