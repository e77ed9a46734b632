/*
 * Lets around advice resume batchUpdateMarsReport_aroundBody978 through proceed, with the receiver
 * from run's argument and three boxed ints, a raw List and the JoinPoint from captured state.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure979 extends AroundClosure {
    public MarsIFImpl$AjcClosure979(final Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(final Object[] state) {
        final Object[] ajc$state = super.state;
        MarsIFImpl.batchUpdateMarsReport_aroundBody978((MarsIFImpl)state[0], Conversions.intValue(ajc$state[1]), Conversions.intValue(ajc$state[2]), Conversions.intValue(ajc$state[3]), (List)ajc$state[4], (JoinPoint)ajc$state[5]);
        // null is returned since the body yields nothing.
        return null;
    }
}
