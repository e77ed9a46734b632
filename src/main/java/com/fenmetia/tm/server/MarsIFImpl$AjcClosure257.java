/*
 * Runs getMarsSetting for AspectJ around advice, taking its receiver and int argument from
 * captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure257 extends AroundClosure {
    public MarsIFImpl$AjcClosure257(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is read from state[0], so the args passed to run are ignored; the result is
        // returned unchanged.
        return MarsIFImpl.getMarsSetting_aroundBody256((MarsIFImpl)state[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
    }
}
