/*
 * Replays a resequenceOrganizations call through
 * ResourceIFImpl.resequenceOrganizations_aroundBody96 and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure97 extends AroundClosure {
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slots 0 and 1 both hold ResourceIFImpl instances. Slots 2, 3 and 4 are unboxed to ints
        // in that order, then the JoinPoint follows.
        ResourceIFImpl.resequenceOrganizations_aroundBody96((ResourceIFImpl) state[0], (ResourceIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
        return null;
    }

    public ResourceIFImpl$AjcClosure97(Object[] args) {
        super(args);
    }
}
