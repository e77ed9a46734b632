/*
 * Lets around advice resume createMarsDefaultClassifications_aroundBody94 through proceed, using
 * only the captured state: the receiver, a boxed int, a CtuResourceBundle and the JoinPoint.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure95 extends AroundClosure {
    public MarsIFImpl$AjcClosure95(final Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(final Object[] state) {
        final Object[] ajc$state = super.state;
        MarsIFImpl.createMarsDefaultClassifications_aroundBody94((MarsIFImpl)ajc$state[0], Conversions.intValue(ajc$state[1]), (CtuResourceBundle)ajc$state[2], (JoinPoint)ajc$state[3]);
        // The body returns nothing, so run yields null.
        return null;
    }
}
