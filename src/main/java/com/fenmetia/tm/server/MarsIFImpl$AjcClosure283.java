/*
 * Lets AspectJ around advice proceed into createIssueStateDef using nine captured state slots.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure283 extends AroundClosure {
    public MarsIFImpl$AjcClosure283(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is state[0], not args[0], so advice cannot redirect the call; the int
        // result is boxed for run's Object return.
        return Conversions.intObject(MarsIFImpl.createIssueStateDef_aroundBody282((MarsIFImpl)state[0], (MarsIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String)state[4], (String)state[5], (String)state[6], (String)state[7], (JoinPoint)state[8]));
    }
}
