/*
 * Closure for AspectJ around advice; on proceed it runs
 * UdaIFImpl.deleteMaterialUdaDef_aroundBody34 and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure35 extends AroundClosure {

    public UdaIFImpl$AjcClosure35(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = this.state;
        // Every argument comes from state: slot 0 UdaIFImpl, slot 1 Company, slot 2 an unboxed
        // int, and slot 3 the JoinPoint.
        UdaIFImpl.deleteMaterialUdaDef_aroundBody34((UdaIFImpl) state[0], (Company) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
