/*
 * Proceeds into a log-generation body that takes nothing beyond receiver, target and join point,
 * and returns its int result boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure429 extends AroundClosure {

    public MarsIFImpl$AjcClosure429(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        Object ajc$result;
        MarsIFImpl ajc$this;
        MarsIFImpl target;
        JoinPoint ajc$this_jp;
        ajc$this = (MarsIFImpl) state[0];
        target = (MarsIFImpl) state[1];
        ajc$this_jp = (JoinPoint) state[2];
        // Conversions.intObject boxes the int so run can return it as an Object.
        ajc$result = Conversions.intObject(MarsIFImpl.genMarsLog_aroundBody428(ajc$this, target, ajc$this_jp));
        return ajc$result;
    }
}
