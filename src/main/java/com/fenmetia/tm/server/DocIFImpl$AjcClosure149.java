/*
 * Replays one updateHasDocFlag_aroundBody148 call: the arguments captured at construction are cast
 * back to their parameter types when run is invoked.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure149 extends AroundClosure {
    public DocIFImpl$AjcClosure149(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = this.state;
        // Slots 2 to 4 go through Conversions.intValue and slot 5 through booleanValue; the result
        // of the void body is reported as null.
        DocIFImpl.updateHasDocFlag_aroundBody148((DocIFImpl)state[0], (DocIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.booleanValue(state[5]), (JoinPoint)state[6]);
        return null;
    }
}
