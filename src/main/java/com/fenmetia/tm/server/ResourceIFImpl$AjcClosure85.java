/*
 * Replays a changeExtDirectedOrgAndBy call through
 * ResourceIFImpl.changeExtDirectedOrgAndBy_aroundBody84 and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure85 extends AroundClosure {
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's args. State slots 1 to 4 give a Company, a String, a User
        // and the JoinPoint.
        ResourceIFImpl.changeExtDirectedOrgAndBy_aroundBody84((ResourceIFImpl) args[0], (Company) state[1], (String) state[2], (User) state[3], (JoinPoint) state[4]);
        return null;
    }

    public ResourceIFImpl$AjcClosure85(Object[] args) {
        super(args);
    }
}
