/*
 * Runs getCompanyIcon2_aroundBody70 as an AspectJ around closure. The target comes from args[0] of
 * run. The int key and the JoinPoint come from state slots 1 and 2, and the result is returned
 * unchanged.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CompanyIFImpl$AjcClosure71 extends AroundClosure {
    public CompanyIFImpl$AjcClosure71(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        return CompanyIFImpl.getCompanyIcon2_aroundBody70((CompanyIFImpl)args[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
    }
}
