/*
 * Closure for AspectJ around advice; on proceed it runs UdaIFImpl.deleteIssueUdaDef_aroundBody314
 * and returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure315 extends AroundClosure {

    public UdaIFImpl$AjcClosure315(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = this.state;
        // The target comes from os[0], the run argument. State supplies the Company in slot 1, two
        // ints unboxed from slots 2 and 3, and the JoinPoint in slot 4.
        UdaIFImpl.deleteIssueUdaDef_aroundBody314((UdaIFImpl) os[0], (Company) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
