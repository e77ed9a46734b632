/*
 * Runs the void createIssueProcess body for AspectJ around advice with captured arguments.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure285 extends AroundClosure {
    public MarsIFImpl$AjcClosure285(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Both leading slots are cast to MarsIFImpl and passed as the first two parameters; a slot
        // of the wrong type throws ClassCastException.
        MarsIFImpl.createIssueProcess_aroundBody284((MarsIFImpl)state[0], (MarsIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (String)state[5], (String)state[6], (JoinPoint)state[7]);
        return null;
    }
}
