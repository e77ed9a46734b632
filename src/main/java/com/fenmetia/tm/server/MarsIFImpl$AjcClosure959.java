/*
 * Lets around advice resume genMarsKey_aroundBody958 through proceed, passing captured slots 0 and
 * 1, both cast to MarsIFImpl, plus the JoinPoint.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure959 extends AroundClosure {
    public MarsIFImpl$AjcClosure959(final Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(final Object[] state) {
        final Object[] ajc$state = super.state;
        // The int result is boxed for the Object return.
        return Conversions.intObject(MarsIFImpl.genMarsKey_aroundBody958((MarsIFImpl)ajc$state[0], (MarsIFImpl)ajc$state[1], (JoinPoint)ajc$state[2]));
    }
}
