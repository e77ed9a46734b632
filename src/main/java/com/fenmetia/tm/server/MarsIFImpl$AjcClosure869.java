/*
 * AspectJ around-closure that proceeds into updateIssuePrintSetting_aroundBody868; the body is
 * void, so run returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure869 extends AroundClosure {

    public MarsIFImpl$AjcClosure869(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's argument array; state gives two ints unboxed in order,
        // then four strings and the join point.
        MarsIFImpl.updateIssuePrintSetting_aroundBody868((MarsIFImpl) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String) state[3], (String) state[4], (String) state[5], (String) state[6], (JoinPoint) state[7]);
        return null;
    }
}
