/*
 * Carries AspectJ around advice into createIssueStateDef and returns its int result as an Integer.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure279 extends AroundClosure {
    public MarsIFImpl$AjcClosure279(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 2 and 3 are unboxed to int and slots 4 to 7 are cast to String; the args handed to
        // run are ignored.
        return Conversions.intObject(MarsIFImpl.createIssueStateDef_aroundBody278((MarsIFImpl)state[0], (MarsIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String)state[4], (String)state[5], (String)state[6], (String)state[7], (JoinPoint)state[8]));
    }
}
