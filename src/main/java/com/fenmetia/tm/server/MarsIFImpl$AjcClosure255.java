/*
 * Lets AspectJ around advice proceed into the one-int getMarsSetting body and return its result.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure255 extends AroundClosure {
    public MarsIFImpl$AjcClosure255(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver comes from args[0] supplied to run rather than from state[0], so advice
        // decides which object is called.
        return MarsIFImpl.getMarsSetting_aroundBody254((MarsIFImpl)args[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
    }
}
