/*
 * Replays one updateHasDocFlag_aroundBody144 call: the constructor keeps seven arguments as state,
 * and run unpacks them in slot order and forwards them.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure145 extends AroundClosure {
    public DocIFImpl$AjcClosure145(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = this.state;
        // Only state is read, never the os parameter, so everything the body needs must already
        // sit in the constructor array.
        DocIFImpl.updateHasDocFlag_aroundBody144((DocIFImpl)state[0], (DocIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.booleanValue(state[5]), (JoinPoint)state[6]);
        return null;
    }
}
