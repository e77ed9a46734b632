/*
 * Lets around advice resume enableProjMars_aroundBody98 through proceed, reading the receiver, two
 * boxed ints and the JoinPoint from captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure99 extends AroundClosure {
    public MarsIFImpl$AjcClosure99(final Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(final Object[] state) {
        final Object[] ajc$state = super.state;
        MarsIFImpl.enableProjMars_aroundBody98((MarsIFImpl)ajc$state[0], Conversions.intValue(ajc$state[1]), Conversions.intValue(ajc$state[2]), (JoinPoint)ajc$state[3]);
        // null is returned because the body has no result.
        return null;
    }
}
