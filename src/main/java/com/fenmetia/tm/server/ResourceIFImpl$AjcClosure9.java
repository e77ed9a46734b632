/*
 * Replays a genResourceCategoryHashMapByParentObjKey call through
 * ResourceIFImpl.genResourceCategoryHashMapByParentObjKey_aroundBody8 and returns null.
 */
package com.fenmetia.tm.server;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure9 extends AroundClosure {
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's args. The Map sits in state slot 1, and slots 2 and 3 are
        // unboxed to ints before the call.
        ResourceIFImpl.genResourceCategoryHashMapByParentObjKey_aroundBody8((ResourceIFImpl) args[0], (Map) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }

    public ResourceIFImpl$AjcClosure9(Object[] args) {
        super(args);
    }
}
