/*
 * Replays a changeDirectedOrExtDirectedBy call through
 * ResourceIFImpl.changeDirectedOrExtDirectedBy_aroundBody60 using the values saved in state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure61 extends AroundClosure {
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slots 4 and 5 are unboxed to booleans and slot 6 to an int. Slots 0 and 1 both hold
        // ResourceIFImpl instances, and run returns null.
        ResourceIFImpl.changeDirectedOrExtDirectedBy_aroundBody60((ResourceIFImpl) state[0], (ResourceIFImpl) state[1], (Company) state[2], (User) state[3], Conversions.booleanValue(state[4]), Conversions.booleanValue(state[5]), Conversions.intValue(state[6]), (JoinPoint) state[7]);
        return null;
    }

    public ResourceIFImpl$AjcClosure61(Object[] args) {
        super(args);
    }
}
