/*
 * Lets AspectJ around advice proceed into the two-int getMarsSetting body and return its result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure261 extends AroundClosure {
    public MarsIFImpl$AjcClosure261(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is taken from args[0] given to run, so advice can redirect the call; state
        // slots 1 and 2 are unboxed to int.
        return MarsIFImpl.getMarsSetting_aroundBody260((MarsIFImpl)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
    }
}
