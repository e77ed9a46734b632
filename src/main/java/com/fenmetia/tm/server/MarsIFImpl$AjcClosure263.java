/*
 * Runs the two-int getMarsSetting body for AspectJ around advice, using only captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure263 extends AroundClosure {
    public MarsIFImpl$AjcClosure263(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is state[0], slots 1 and 2 are unboxed to int, and the result passes
        // through unchanged.
        return MarsIFImpl.getMarsSetting_aroundBody262((MarsIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
    }
}
