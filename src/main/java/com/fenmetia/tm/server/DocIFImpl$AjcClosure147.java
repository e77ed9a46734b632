/*
 * Replays one updateHasDocFlag_aroundBody146 call from a seven-slot state array of two DocIFImpl
 * references, three ints, a boolean and a JoinPoint.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure147 extends AroundClosure {
    public DocIFImpl$AjcClosure147(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = this.state;
        // A slot whose object does not match its cast, such as a non-DocIFImpl in slot 0 or 1,
        // fails with ClassCastException before the body runs.
        DocIFImpl.updateHasDocFlag_aroundBody146((DocIFImpl)state[0], (DocIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.booleanValue(state[5]), (JoinPoint)state[6]);
        return null;
    }
}
