/*
 * Replays one updateHasDocFlag_aroundBody166 call: the seven arguments captured at construction
 * are cast back and forwarded when run is called.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure167 extends AroundClosure {
    public DocIFImpl$AjcClosure167(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = this.state;
        // A slot holding the wrong type fails its cast with ClassCastException before the body
        // starts; the void body makes run return null.
        DocIFImpl.updateHasDocFlag_aroundBody166((DocIFImpl)state[0], (DocIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.booleanValue(state[5]), (JoinPoint)state[6]);
        return null;
    }
}
