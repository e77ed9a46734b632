/*
 * AspectJ around-closure that proceeds into updateIssuePrintSetting_aroundBody888, a void body, so
 * run returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure889 extends AroundClosure {

    public MarsIFImpl$AjcClosure889(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // Two MarsIFImpl slots lead, followed by two boxed ints unboxed in order, four strings and
        // the join point at slot 8.
        MarsIFImpl.updateIssuePrintSetting_aroundBody888((MarsIFImpl) state[0], (MarsIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String) state[4], (String) state[5], (String) state[6], (String) state[7], (JoinPoint) state[8]);
        return null;
    }
}
