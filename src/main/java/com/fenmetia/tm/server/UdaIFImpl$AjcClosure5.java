/*
 * Closure for AspectJ around advice; on proceed it runs
 * UdaIFImpl.reorderWorkSheetAttributeSeqNo_aroundBody4 and returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure5 extends AroundClosure {

    public UdaIFImpl$AjcClosure5(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = this.state;
        // The target is read from os[0], the run argument. Three ints are unboxed from state slots
        // 1 to 3 with Conversions.intValue, and the JoinPoint is in slot 4.
        UdaIFImpl.reorderWorkSheetAttributeSeqNo_aroundBody4((UdaIFImpl) os[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
