/*
 * Replays one updateHasDocFlag_aroundBody164 call from a seven-slot state array: two DocIFImpl
 * references, three ints, a boolean and the JoinPoint.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure165 extends AroundClosure {
    public DocIFImpl$AjcClosure165(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = this.state;
        // Slots 2 to 4 become ints and slot 5 a boolean via Conversions; run ignores os and
        // returns null.
        DocIFImpl.updateHasDocFlag_aroundBody164((DocIFImpl)state[0], (DocIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.booleanValue(state[5]), (JoinPoint)state[6]);
        return null;
    }
}
