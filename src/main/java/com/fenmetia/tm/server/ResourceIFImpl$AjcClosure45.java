/*
 * Replays a call to ResourceIFImpl.genResourceCategoryHashMapByParentObjKey_aroundBody44 with two
 * ResourceIFImpl values, a Map and two ints.
 */
package com.fenmetia.tm.server;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure45 extends AroundClosure {

    public ResourceIFImpl$AjcClosure45(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // Slots 0 and 1 are both cast to ResourceIFImpl; the Map in slot 2 is passed as a raw Map,
        // and slots 3 and 4 are unboxed to int.
        ResourceIFImpl.genResourceCategoryHashMapByParentObjKey_aroundBody44(
                (ResourceIFImpl) temp[0],
                (ResourceIFImpl) temp[1],
                (Map) temp[2],
                Conversions.intValue(temp[3]),
                Conversions.intValue(temp[4]),
                (JoinPoint) temp[5]);
        return null;
    }
}
