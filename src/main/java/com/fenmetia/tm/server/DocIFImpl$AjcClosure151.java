/*
 * Replays one updateHasDocFlag_aroundBody150 call from a seven-slot state array: two DocIFImpl
 * references, three ints, a boolean, then the JoinPoint.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure151 extends AroundClosure {
    public DocIFImpl$AjcClosure151(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = this.state;
        // The os parameter is ignored; since the body returns nothing, run hands back null to
        // whoever proceeds through this closure.
        DocIFImpl.updateHasDocFlag_aroundBody150((DocIFImpl)state[0], (DocIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.booleanValue(state[5]), (JoinPoint)state[6]);
        return null;
    }
}
