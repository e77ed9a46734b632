/*
 * Resumes the doChangUserType body for an AspectJ around advice, with state[0] as the receiver and
 * the other captured values cast and unboxed into the static body method's arguments.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure51 extends AroundClosure {
    public UserIFImpl$AjcClosure51(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        UserIFImpl ajc$this = (UserIFImpl) state[0];
        UserIFImpl.doChangUserType_aroundBody50(
                ajc$this, (Company) state[1], Conversions
                        .intValue(state[2]), Conversions.intValue(state[3]),
                Conversions.intValue(state[4]), (JoinPoint) state[5]);
        // The body returns nothing, so run returns null.
        return null;
    }
}
