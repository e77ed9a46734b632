/*
 * Lets around advice resume getMarsModule_aroundBody984 through proceed, passing two captured
 * MarsIFImpl slots, a Company and the JoinPoint.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure985 extends AroundClosure {
    public MarsIFImpl$AjcClosure985(final Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(final Object[] state) {
        final Object[] ajc$state = super.state;
        // The body's result is returned without conversion.
        return MarsIFImpl.getMarsModule_aroundBody984((MarsIFImpl)ajc$state[0], (MarsIFImpl)ajc$state[1], (Company)ajc$state[2], (JoinPoint)ajc$state[3]);
    }
}
