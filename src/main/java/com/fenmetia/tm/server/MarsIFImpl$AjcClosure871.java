/*
 * AspectJ around-closure that proceeds into updateIssuePrintSetting_aroundBody870, a void body, so
 * run returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MarsIFImpl$AjcClosure871 extends AroundClosure {

    public MarsIFImpl$AjcClosure871(Object[] args) {
        super(args);
    }

    @Override
		public Object run(Object[] args) {
        Object[] state = super.state;
        // Everything is read from captured state: receiver, two boxed ints unboxed in order, four
        // strings and the join point.
        MarsIFImpl.updateIssuePrintSetting_aroundBody870((MarsIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (String) state[3], (String) state[4], (String) state[5], (String) state[6], (JoinPoint) state[7]);
        return null;
    }
}
