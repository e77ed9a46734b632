/*
 * Replays a changeDirectedAndExtDirectedByList call through
 * ResourceIFImpl.changeDirectedAndExtDirectedByList_aroundBody82 and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Department;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure83 extends AroundClosure {
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The layout is two ResourceIFImpl values, then a Department, two Strings and the
        // JoinPoint. Nothing is unboxed, so no Conversions call appears.
        ResourceIFImpl.changeDirectedAndExtDirectedByList_aroundBody82((ResourceIFImpl) state[0], (ResourceIFImpl) state[1], (Department) state[2], (String) state[3], (String) state[4], (JoinPoint) state[5]);
        return null;
    }

    public ResourceIFImpl$AjcClosure83(Object[] args) {
        super(args);
    }
}
