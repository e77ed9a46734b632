/*
 * Replays a sortOrganizations call through ResourceIFImpl.sortOrganizations_aroundBody92 and
 * returns null.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure93 extends AroundClosure {
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's args. The List and JoinPoint come from state slots 1 and
        // 2.
        ResourceIFImpl.sortOrganizations_aroundBody92((ResourceIFImpl) args[0], (List) state[1], (JoinPoint) state[2]);
        return null;
    }

    public ResourceIFImpl$AjcClosure93(Object[] args) {
        super(args);
    }
}
