/*
 * Replays a changeDirectedAndExtDirectedByList call through
 * ResourceIFImpl.changeDirectedAndExtDirectedByList_aroundBody80 and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Department;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure81 extends AroundClosure {
    public Object run(Object[] args) {
        Object[] state = super.state;
        // State slots 0 and 1 both hold ResourceIFImpl instances. They are followed by a
        // Department, two Strings and the JoinPoint.
        ResourceIFImpl.changeDirectedAndExtDirectedByList_aroundBody80((ResourceIFImpl) state[0], (ResourceIFImpl) state[1], (Department) state[2], (String) state[3], (String) state[4], (JoinPoint) state[5]);
        return null;
    }

    public ResourceIFImpl$AjcClosure81(Object[] args) {
        super(args);
    }
}
