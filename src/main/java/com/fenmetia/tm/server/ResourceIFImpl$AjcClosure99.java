/*
 * Replays a moveOrganizations call through ResourceIFImpl.moveOrganizations_aroundBody98 and
 * returns null.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure99 extends AroundClosure {
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's args and the List from state slot 1. Slots 2 to 4 are
        // unboxed to three ints before the JoinPoint.
        ResourceIFImpl.moveOrganizations_aroundBody98((ResourceIFImpl) args[0], (List) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
        return null;
    }

    public ResourceIFImpl$AjcClosure99(Object[] args) {
        super(args);
    }
}
