/*
 * Defers deleteAction, reading the instance, the List and the JoinPoint from state slots 0 to 2,
 * and returns null.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure519 extends AroundClosure {

    public MarsIFImpl$AjcClosure519(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // The List is passed as a raw type, so its element type is not checked at this point.
        MarsIFImpl.deleteAction_aroundBody518((MarsIFImpl)state[0], (List)state[1], (JoinPoint)state[2]);
        return null;
    }
}
