/*
 * Replays an updatePersonnels call through ResourceIFImpl.updatePersonnels_aroundBody90 and
 * returns null.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure91 extends AroundClosure {
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot 0 of state gives the receiver, slot 1 the List and slot 2 the JoinPoint.
        ResourceIFImpl.updatePersonnels_aroundBody90((ResourceIFImpl) state[0], (List) state[1], (JoinPoint) state[2]);
        return null;
    }

    public ResourceIFImpl$AjcClosure91(Object[] args) {
        super(args);
    }
}
