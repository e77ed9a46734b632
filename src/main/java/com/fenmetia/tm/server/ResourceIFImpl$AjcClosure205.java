/*
 * Lets around advice proceed into createNormalHumanResource_aroundBody204 by unpacking the array
 * stored as closure state into the body's typed parameters.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure205 extends AroundClosure {
    public ResourceIFImpl$AjcClosure205(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // Slots 2 and 3 are unboxed to int, and the int result is boxed so that run can return an
        // Object.
        return Conversions.intObject(ResourceIFImpl.createNormalHumanResource_aroundBody204((ResourceIFImpl) state[0], (Company) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]));
    }
}
