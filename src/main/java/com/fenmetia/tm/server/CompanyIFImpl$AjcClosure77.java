/*
 * Runs getCompanyIcon3_aroundBody76 as an AspectJ around closure. The target, the unboxed int key
 * and the JoinPoint are all read from state slots 0 to 2, and the body's result is returned as is.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CompanyIFImpl$AjcClosure77 extends AroundClosure {
    public CompanyIFImpl$AjcClosure77(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        return CompanyIFImpl.getCompanyIcon3_aroundBody76((CompanyIFImpl)state[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
    }
}
