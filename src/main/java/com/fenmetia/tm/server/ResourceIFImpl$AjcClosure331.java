/*
 * Replays a call to ResourceIFImpl.getResourceCategoryNameAndRcIdData_aroundBody330 and hands back
 * its result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure331 extends AroundClosure {

    public ResourceIFImpl$AjcClosure331(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // State slot 0 is the receiver, slot 1 the boxed int and slot 2 the JoinPoint.
        return ResourceIFImpl.getResourceCategoryNameAndRcIdData_aroundBody330(
                (ResourceIFImpl) temp[0],
                Conversions.intValue(temp[1]),
                (JoinPoint) temp[2]);
    }
}
