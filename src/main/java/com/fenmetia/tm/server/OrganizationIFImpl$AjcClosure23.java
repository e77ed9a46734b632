/*
 * Lets around advice proceed into updateVendor, feeding the static body the instance, vendor and
 * join point held in state slots zero to two.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Vendor;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OrganizationIFImpl$AjcClosure23 extends AroundClosure {
    public OrganizationIFImpl$AjcClosure23(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        OrganizationIFImpl.updateVendor_aroundBody22((OrganizationIFImpl) state[0], (Vendor) state[1], (JoinPoint) state[2]);
        // Run returns null since the body produces no value.
        return null;
    }
}
