/*
 * Lets around advice resume batchUpdateMarsReport_aroundBody980 through proceed, reading the
 * receiver, three boxed ints, a raw List and the JoinPoint from captured state.
 */
package com.fenmetia.tm.server;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure981 extends AroundClosure {
    public MarsIFImpl$AjcClosure981(final Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(final Object[] state) {
        final Object[] ajc$state = super.state;
        MarsIFImpl.batchUpdateMarsReport_aroundBody980((MarsIFImpl)ajc$state[0], Conversions.intValue(ajc$state[1]), Conversions.intValue(ajc$state[2]), Conversions.intValue(ajc$state[3]), (List)ajc$state[4], (JoinPoint)ajc$state[5]);
        // The body has no result, so run returns null.
        return null;
    }
}
