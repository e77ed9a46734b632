package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure499 extends AroundClosure {

    public MarsIFImpl$AjcClosure499(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // State holds two MarsIFImpl instances and the JoinPoint. The int key produced by
        // genMarsKey comes back boxed.
        return Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody498((MarsIFImpl)state[0], (MarsIFImpl)state[1], (JoinPoint)state[2]));
    }
}
