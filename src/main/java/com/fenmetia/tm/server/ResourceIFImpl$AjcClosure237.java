/*
 * Lets around advice proceed into createOBSAllFromLdap_aroundBody236, passing run's args[0] as the
 * target and the int in state slot 1.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure237 extends AroundClosure {
    public ResourceIFImpl$AjcClosure237(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        ResourceIFImpl.createOBSAllFromLdap_aroundBody236((ResourceIFImpl) args[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
        // The body is void, so null is returned.
        return null;
    }
}
