/*
 * Lets AspectJ around advice proceed into createIssueStateDef and return its int result boxed.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure269 extends AroundClosure {
    public MarsIFImpl$AjcClosure269(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Nine state slots feed the body in order: two MarsIFImpl values, two unboxed ints, four
        // Strings, then the JoinPoint.
        return Conversions.intObject(MarsIFImpl.createIssueStateDef_aroundBody268((MarsIFImpl)state[0], (MarsIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String)state[4], (String)state[5], (String)state[6], (String)state[7], (JoinPoint)state[8]));
    }
}
