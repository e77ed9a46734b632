/*
 * Defers deleteAction on a List. It takes the instance from args[0] of run and the List and
 * JoinPoint from state slots 1 and 2.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure517 extends AroundClosure {

    public MarsIFImpl$AjcClosure517(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // State slot 0 is not read here, so a MarsIFImpl must arrive in the args passed to run.
        MarsIFImpl.deleteAction_aroundBody516((MarsIFImpl)args[0], (List)state[1], (JoinPoint)state[2]);
        return null;
    }
}
