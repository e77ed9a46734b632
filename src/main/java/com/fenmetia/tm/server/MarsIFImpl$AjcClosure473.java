/*
 * Defers a setDefaultIssueProcess call. The stored state array supplies every argument, and run
 * returns null because the body yields no value.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure473 extends AroundClosure {

    public MarsIFImpl$AjcClosure473(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // Slots 0 and 1 are both cast to MarsIFImpl. Slots 2 to 4 are unboxed ints, slot 5 is a
        // String and slot 6 is the JoinPoint.
        MarsIFImpl.setDefaultIssueProcess_aroundBody472((MarsIFImpl)state[0], (MarsIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (String)state[5], (JoinPoint)state[6]);
        return null;
    }
}
