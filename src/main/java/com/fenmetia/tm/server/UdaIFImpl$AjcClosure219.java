/*
 * Lets AspectJ around advice call `UdaIFImpl.reorderProjAttributeSeqNo_aroundBody218` through
 * `run`.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure219 extends AroundClosure {

    public UdaIFImpl$AjcClosure219(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 are both `UdaIFImpl`, slots 2 to 4 are unboxed into three int arguments,
        // and slot 5 is the join point, so state needs six entries.
        UdaIFImpl.reorderProjAttributeSeqNo_aroundBody218((UdaIFImpl) state[0], (UdaIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
        return null;
    }
}
