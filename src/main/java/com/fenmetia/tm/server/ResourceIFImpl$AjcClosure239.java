/*
 * Lets around advice proceed into createOBSAllFromLdap_aroundBody238, with the target and one int
 * both taken from the saved state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure239 extends AroundClosure {
    public ResourceIFImpl$AjcClosure239(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        ResourceIFImpl.createOBSAllFromLdap_aroundBody238((ResourceIFImpl) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
        // Null is returned, since the body has no result.
        return null;
    }
}
