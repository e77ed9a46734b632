/*
 * Lets around advice resume enableProjMars_aroundBody96 through proceed, with the receiver from
 * run's argument and two boxed ints plus the JoinPoint from captured state.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure97 extends AroundClosure {
    public MarsIFImpl$AjcClosure97(final Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(final Object[] state) {
        final Object[] ajc$state = super.state;
        MarsIFImpl.enableProjMars_aroundBody96((MarsIFImpl)state[0], Conversions.intValue(ajc$state[1]), Conversions.intValue(ajc$state[2]), (JoinPoint)ajc$state[3]);
        // The body has no result, so null is returned.
        return null;
    }
}
