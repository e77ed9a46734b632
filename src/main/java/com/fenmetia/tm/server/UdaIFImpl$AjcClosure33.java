/*
 * Closure for AspectJ around advice; on proceed it runs
 * UdaIFImpl.deleteMaterialUdaDef_aroundBody32 and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure33 extends AroundClosure {

    public UdaIFImpl$AjcClosure33(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = this.state;
        // The target is taken from os[0]. State gives the Company in slot 1, an int unboxed from
        // slot 2, and the JoinPoint in slot 3.
        UdaIFImpl.deleteMaterialUdaDef_aroundBody32((UdaIFImpl) os[0], (Company) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
