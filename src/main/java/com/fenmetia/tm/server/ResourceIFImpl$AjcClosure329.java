/*
 * Replays a call to ResourceIFImpl.getResourceCategoryNameAndRcIdData_aroundBody328 and returns
 * its result unchanged.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure329 extends AroundClosure {

    public ResourceIFImpl$AjcClosure329(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // The receiver comes from ajcArgs[0], and the single int parameter is unboxed from state
        // slot 1.
        return ResourceIFImpl.getResourceCategoryNameAndRcIdData_aroundBody328(
                (ResourceIFImpl) ajcArgs[0],
                Conversions.intValue(temp[1]),
                (JoinPoint) temp[2]);
    }
}
