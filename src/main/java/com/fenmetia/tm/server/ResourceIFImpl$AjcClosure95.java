/*
 * Replays a sortOrganizations call through ResourceIFImpl.sortOrganizations_aroundBody94 and
 * returns null.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure95 extends AroundClosure {
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Every value is read from state: the receiver in slot 0, then the List and the JoinPoint.
        ResourceIFImpl.sortOrganizations_aroundBody94((ResourceIFImpl) state[0], (List) state[1], (JoinPoint) state[2]);
        return null;
    }

    public ResourceIFImpl$AjcClosure95(Object[] args) {
        super(args);
    }
}
