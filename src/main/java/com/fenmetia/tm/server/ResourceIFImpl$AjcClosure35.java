/*
 * Replays a call to ResourceIFImpl.resequenceHrbss_aroundBody34, which takes two ResourceIFImpl
 * values, an int, a boolean and another int.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure35 extends AroundClosure {

    public ResourceIFImpl$AjcClosure35(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // Slots 0 and 1 are both cast to ResourceIFImpl; Conversions.intValue and booleanValue
        // unbox slots 2, 3 and 4 back to primitives.
        ResourceIFImpl.resequenceHrbss_aroundBody34(
                (ResourceIFImpl) temp[0],
                (ResourceIFImpl) temp[1],
                Conversions.intValue(temp[2]),
                Conversions.booleanValue(temp[3]),
                Conversions.intValue(temp[4]),
                (JoinPoint) temp[5]);
        return null;
    }
}
