/*
 * Proceeds into a third key-generation body, taking receiver, target and join point from state
 * slots 0 to 2.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure47 extends AroundClosure {

    public MarsIFImpl$AjcClosure47(Object[] args) {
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
        // The body's int result is wrapped as an Integer so run can return it as an Object.
        ajc$result = Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody46(ajc$this, target, ajc$this_jp));
        return ajc$result;
    }
}
