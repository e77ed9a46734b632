/*
 * Replays one resequenceFolders_aroundBody174 call with the receiver, three ints and the JoinPoint
 * all taken from the five-slot state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure175 extends AroundClosure {
    public DocIFImpl$AjcClosure175(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = this.state;
        // The os parameter is ignored here, unlike the closure for
        // resequenceFolders_aroundBody172; run returns null for the void body.
        DocIFImpl.resequenceFolders_aroundBody174((DocIFImpl)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
        return null;
    }
}
