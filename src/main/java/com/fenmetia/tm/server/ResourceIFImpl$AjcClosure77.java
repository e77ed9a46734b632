/*
 * Replays a changeDirectedOrExtDirectedBy call through
 * ResourceIFImpl.changeDirectedOrExtDirectedBy_aroundBody76 and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure77 extends AroundClosure {
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's args. State slots 3 and 4 are unboxed to booleans and slot
        // 5 to an int before the call.
        ResourceIFImpl.changeDirectedOrExtDirectedBy_aroundBody76((ResourceIFImpl) args[0], (Company) state[1], (User) state[2], Conversions.booleanValue(state[3]), Conversions.booleanValue(state[4]), Conversions.intValue(state[5]), (JoinPoint) state[6]);
        return null;
    }

    public ResourceIFImpl$AjcClosure77(Object[] args) {
        super(args);
    }
}
