/*
 * Runs updatePasswordAndTwoFactorSettings_aroundBody96 as an AspectJ around closure. The target,
 * two Strings, two ints unboxed by Conversions.intValue and the JoinPoint are all read from state
 * slots 0 to 5, and run returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CompanyIFImpl$AjcClosure97 extends AroundClosure {
    public CompanyIFImpl$AjcClosure97(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        CompanyIFImpl.updatePasswordAndTwoFactorSettings_aroundBody96((CompanyIFImpl)state[0], (String)state[1], (String)state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint)state[5]);
        return null;
    }
}
