/*
 * Lets AspectJ around advice proceed into the void createIssueProcess body with captured
 * arguments.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure271 extends AroundClosure {
    public MarsIFImpl$AjcClosure271(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 2 to 4 are unboxed to int and slots 5 and 6 are cast to String; nothing from the
        // args passed to run is used.
        MarsIFImpl.createIssueProcess_aroundBody270((MarsIFImpl)state[0], (MarsIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (String)state[5], (String)state[6], (JoinPoint)state[7]);
        return null;
    }
}
