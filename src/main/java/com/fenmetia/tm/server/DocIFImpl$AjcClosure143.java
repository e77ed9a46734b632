/*
 * Replays one updateHasDocFlag_aroundBody142 call from stored arguments: state holds two DocIFImpl
 * references, three ints, a boolean and the JoinPoint, in that order.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure143 extends AroundClosure {
    public DocIFImpl$AjcClosure143(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = this.state;
        // Slots 2 to 4 are unboxed to int and slot 5 to boolean; the os argument is not read, and
        // the void body means run returns null.
        DocIFImpl.updateHasDocFlag_aroundBody142((DocIFImpl)state[0], (DocIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.booleanValue(state[5]), (JoinPoint)state[6]);
        return null;
    }
}
