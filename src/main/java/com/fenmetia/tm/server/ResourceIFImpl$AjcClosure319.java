/*
 * Replays a call to ResourceIFImpl.archiveTimecode_aroundBody318 entirely from the stored state
 * array and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure319 extends AroundClosure {

    public ResourceIFImpl$AjcClosure319(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // Slot 0 must be the ResourceIFImpl; swapping any of slots 1 to 3 would pass the ints in
        // the wrong order without any error.
        ResourceIFImpl.archiveTimecode_aroundBody318(
                (ResourceIFImpl) temp[0],
                Conversions.intValue(temp[1]),
                Conversions.intValue(temp[2]),
                Conversions.intValue(temp[3]),
                (JoinPoint) temp[4]);
        return null;
    }
}
