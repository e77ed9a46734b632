/*
 * Holds a getMarsModule call so around advice can run getMarsModule_aroundBody216 through run.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure217 extends AroundClosure {
    public MarsIFImpl$AjcClosure217(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The body's result is already an object, so it is returned with no conversion.
        return MarsIFImpl.getMarsModule_aroundBody216((MarsIFImpl) state[0], (MarsIFImpl) state[1],
                (Company) state[2], (JoinPoint) state[3]);
    }
}
