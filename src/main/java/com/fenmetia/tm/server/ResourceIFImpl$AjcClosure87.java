/*
 * Replays a changeExtDirectedOrgAndBy call through
 * ResourceIFImpl.changeExtDirectedOrgAndBy_aroundBody86 and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure87 extends AroundClosure {
    public Object run(Object[] args) {
        Object[] state = super.state;
        // All values, the receiver in slot 0 included, come from state. They are cast in the order
        // Company, String, User and JoinPoint.
        ResourceIFImpl.changeExtDirectedOrgAndBy_aroundBody86((ResourceIFImpl) state[0], (Company) state[1], (String) state[2], (User) state[3], (JoinPoint) state[4]);
        return null;
    }

    public ResourceIFImpl$AjcClosure87(Object[] args) {
        super(args);
    }
}
