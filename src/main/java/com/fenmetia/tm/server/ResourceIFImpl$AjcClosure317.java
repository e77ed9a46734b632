/*
 * Replays a call to ResourceIFImpl.archiveTimecode_aroundBody316, which takes three int values and
 * a JoinPoint.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure317 extends AroundClosure {

    public ResourceIFImpl$AjcClosure317(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // The receiver is ajcArgs[0]; state slots 1 to 3 hold the three ints in boxed form and are
        // unboxed in that order.
        ResourceIFImpl.archiveTimecode_aroundBody316(
                (ResourceIFImpl) ajcArgs[0],
                Conversions.intValue(temp[1]),
                Conversions.intValue(temp[2]),
                Conversions.intValue(temp[3]),
                (JoinPoint) temp[4]);
        return null;
    }
}
