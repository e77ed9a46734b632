/*
 * Replays one resequenceFolders_aroundBody172 call: the receiver comes from the run argument, the
 * three ints and the JoinPoint from state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure173 extends AroundClosure {
    public DocIFImpl$AjcClosure173(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = this.state;
        // The caller must pass a DocIFImpl in os[0]; state[0] is not read, and run returns null.
        DocIFImpl.resequenceFolders_aroundBody172((DocIFImpl)os[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
        return null;
    }
}
