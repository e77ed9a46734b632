/*
 * Closure for AspectJ around advice; on proceed it runs
 * UdaIFImpl.addSdaDefsBySdaDefBaseSet_aroundBody324 and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.HttpLanguage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure325 extends AroundClosure {

    public UdaIFImpl$AjcClosure325(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = this.state;
        // All arguments come from state: slot 0 UdaIFImpl, slot 1 HttpLanguage, slots 2 to 6 five
        // unboxed ints, and slot 7 the JoinPoint. The run argument os is not read.
        UdaIFImpl.addSdaDefsBySdaDefBaseSet_aroundBody324((UdaIFImpl) state[0], (HttpLanguage) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.intValue(state[6]), (JoinPoint) state[7]);
        return null;
    }
}
