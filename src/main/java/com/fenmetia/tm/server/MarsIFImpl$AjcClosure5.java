/*
 * Defers getMarsModule for a Company and returns the body's object result as it is, with no boxing
 * step.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure5 extends AroundClosure {

    public MarsIFImpl$AjcClosure5(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) super.state;
        // Slot 0 is the MarsIFImpl, slot 1 the Company and slot 2 the JoinPoint.
        return MarsIFImpl.getMarsModule_aroundBody4((MarsIFImpl)state[0], (Company)state[1], (JoinPoint)state[2]);
    }
}
