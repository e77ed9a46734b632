/*
 * Closure for AspectJ around advice; on proceed it runs UdaIFImpl.deleteIssueUdaDef_aroundBody316
 * and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure317 extends AroundClosure {

    public UdaIFImpl$AjcClosure317(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = this.state;
        // Everything is read from state: slot 0 is the UdaIFImpl, slot 1 the Company, slots 2 and
        // 3 are unboxed to int, and slot 4 is the JoinPoint.
        UdaIFImpl.deleteIssueUdaDef_aroundBody316((UdaIFImpl) state[0], (Company) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
