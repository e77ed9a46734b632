/*
 * AspectJ around-closure that proceeds into genMarsLog_aroundBody872 and returns its int result
 * boxed as an Integer.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure873 extends AroundClosure {

    public MarsIFImpl$AjcClosure873(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // The body takes only two MarsIFImpl values and the join point, with no further arguments.
        return Conversions.intObject(MarsIFImpl.genMarsLog_aroundBody872((MarsIFImpl) state[0], (MarsIFImpl) state[1], (JoinPoint) state[2]));
    }
}
