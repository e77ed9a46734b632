/*
 * Replays an updatePersonnels call through ResourceIFImpl.updatePersonnels_aroundBody88 and
 * returns null.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure89 extends AroundClosure {
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's args, the List from state slot 1 and the JoinPoint from
        // slot 2.
        ResourceIFImpl.updatePersonnels_aroundBody88((ResourceIFImpl) args[0], (List) state[1], (JoinPoint) state[2]);
        return null;
    }

    public ResourceIFImpl$AjcClosure89(Object[] args) {
        super(args);
    }
}
