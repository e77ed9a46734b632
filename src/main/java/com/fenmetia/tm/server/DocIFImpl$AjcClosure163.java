/*
 * Replays one resequenceFolders_aroundBody162 call from six state slots: two DocIFImpl references,
 * three ints and the JoinPoint.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DocIFImpl$AjcClosure163 extends AroundClosure {
    public DocIFImpl$AjcClosure163(Object[] os) {
        super(os);
    }

    public Object run(Object[] os) {
        Object[] state = this.state;
        // The os parameter is not used; ints are unboxed through Conversions and run returns null
        // for the void body.
        DocIFImpl.resequenceFolders_aroundBody162((DocIFImpl)state[0], (DocIFImpl)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
        return null;
    }
}
