/*
 * Lets AspectJ around advice proceed into a getMarsSetting body that takes two MarsIFImpl values
 * and an int.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure259 extends AroundClosure {
    public MarsIFImpl$AjcClosure259(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Every value comes from captured state, and the body's result is returned as is.
        return MarsIFImpl.getMarsSetting_aroundBody258((MarsIFImpl)state[0], (MarsIFImpl)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
    }
}
