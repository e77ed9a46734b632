/*
 * Runs updatePasswordAndTwoFactorSettings_aroundBody94 as an AspectJ around closure. The target
 * comes from args[0] of run. Two Strings, two ints unboxed by Conversions.intValue and the
 * JoinPoint come from state slots 1 to 5, and run returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CompanyIFImpl$AjcClosure95 extends AroundClosure {
    public CompanyIFImpl$AjcClosure95(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        CompanyIFImpl.updatePasswordAndTwoFactorSettings_aroundBody94((CompanyIFImpl)args[0], (String)state[1], (String)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
        return null;
    }
}
