/*
 * AspectJ around-closure that proceeds into getMarsModule_aroundBody858 and returns that body's
 * result as is.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure859 extends AroundClosure {

    public MarsIFImpl$AjcClosure859(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // Both leading slots are cast to MarsIFImpl, and the Company follows at slot 2.
        return MarsIFImpl.getMarsModule_aroundBody858((MarsIFImpl) state[0], (MarsIFImpl) state[1], (Company) state[2], (JoinPoint) state[3]);
    }
}
