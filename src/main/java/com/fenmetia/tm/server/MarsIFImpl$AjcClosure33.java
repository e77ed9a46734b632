/*
 * Resumes genMarsKey_aroundBody32 for around advice with a receiver, a MarsIFImpl argument and a
 * join point read from state slots 0 to 2.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure33 extends AroundClosure {

    public MarsIFImpl$AjcClosure33(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MarsIFImpl ajc$this = (MarsIFImpl) state[0];
        MarsIFImpl arg0 = (MarsIFImpl) state[1];
        JoinPoint ajc$tjp$0 = (JoinPoint) state[2];
        // The int result is boxed since run returns Object.
        return Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody32(ajc$this, arg0, ajc$tjp$0));
    }
}
