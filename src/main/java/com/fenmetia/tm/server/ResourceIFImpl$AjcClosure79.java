/*
 * Replays a changeDirectedOrExtDirectedBy call through
 * ResourceIFImpl.changeDirectedOrExtDirectedBy_aroundBody78 with every value taken from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure79 extends AroundClosure {
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot 0 gives the receiver. Conversions unboxes slots 3 and 4 to booleans and slot 5 to
        // an int, so the body gets primitive parameters.
        ResourceIFImpl.changeDirectedOrExtDirectedBy_aroundBody78((ResourceIFImpl) state[0], (Company) state[1], (User) state[2], Conversions.booleanValue(state[3]), Conversions.booleanValue(state[4]), Conversions.intValue(state[5]), (JoinPoint) state[6]);
        return null;
    }

    public ResourceIFImpl$AjcClosure79(Object[] args) {
        super(args);
    }
}
