/*
 * Closure for AspectJ around advice; on proceed it runs
 * UdaIFImpl.addSdaDefsBySdaDefBaseSet_aroundBody322 and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.HttpLanguage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure323 extends AroundClosure {

    public UdaIFImpl$AjcClosure323(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = this.state;
        // The target comes from os[0]. State slot 1 is the HttpLanguage, slots 2 to 6 are five
        // ints unboxed with Conversions.intValue, and slot 7 is the JoinPoint.
        UdaIFImpl.addSdaDefsBySdaDefBaseSet_aroundBody322((UdaIFImpl) os[0], (HttpLanguage) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.intValue(state[6]), (JoinPoint) state[7]);
        return null;
    }
}
