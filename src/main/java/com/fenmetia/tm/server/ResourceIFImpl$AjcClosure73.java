/*
 * Replays a changeDirectedAndExtDirectedByList call through
 * ResourceIFImpl.changeDirectedAndExtDirectedByList_aroundBody72 and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Department;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure73 extends AroundClosure {
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's args. State slots 1 to 4 give a Department, two Strings
        // and the JoinPoint.
        ResourceIFImpl.changeDirectedAndExtDirectedByList_aroundBody72((ResourceIFImpl) args[0], (Department) state[1], (String) state[2], (String) state[3], (JoinPoint) state[4]);
        return null;
    }

    public ResourceIFImpl$AjcClosure73(Object[] args) {
        super(args);
    }
}
