/*
 * AspectJ around-closure that proceeds into getMarsModule_aroundBody886 and returns whatever that
 * body yields.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarsIFImpl$AjcClosure887 extends AroundClosure {

    public MarsIFImpl$AjcClosure887(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // Two MarsIFImpl values come first, then the Company and the join point.
        return MarsIFImpl.getMarsModule_aroundBody886((MarsIFImpl) state[0], (MarsIFImpl) state[1], (Company) state[2], (JoinPoint) state[3]);
    }
}
