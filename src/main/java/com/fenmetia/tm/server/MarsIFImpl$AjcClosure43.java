/*
 * Lets around advice proceed into a key-generation body: three state slots are cast and passed on,
 * and the int the body returns is handed back boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure43 extends AroundClosure {

    public MarsIFImpl$AjcClosure43(Object[] args) {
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
        // The boxed Integer is what the advice gets from proceed.
        ajc$result = Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody42(ajc$this, target, ajc$this_jp));
        return ajc$result;
    }
}
