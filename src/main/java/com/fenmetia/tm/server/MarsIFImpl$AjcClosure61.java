/*
 * Replays a captured getMarsModule_aroundBody60 call for around advice and returns its result
 * unchanged.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure61 extends AroundClosure {
    public MarsIFImpl$AjcClosure61(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 are both cast to MarsIFImpl, slot 2 is the Company and slot 3 is the
        // JoinPoint.
        return MarsIFImpl.getMarsModule_aroundBody60((MarsIFImpl)state[0], (MarsIFImpl)state[1], (Company)state[2], (JoinPoint)state[3]);
    }
}
