/*
 * Replays a changeDirectedAndExtDirectedByList call through
 * ResourceIFImpl.changeDirectedAndExtDirectedByList_aroundBody74 and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Department;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure75 extends AroundClosure {
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Every value comes from state, with the receiver in slot 0. The two String slots are
        // passed in their stored order, so swapping them would swap the body's arguments.
        ResourceIFImpl.changeDirectedAndExtDirectedByList_aroundBody74((ResourceIFImpl) state[0], (Department) state[1], (String) state[2], (String) state[3], (JoinPoint) state[4]);
        return null;
    }

    public ResourceIFImpl$AjcClosure75(Object[] args) {
        super(args);
    }
}
