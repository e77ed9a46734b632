/*
 * Resumes the changeExtDirectedOrg body for an AspectJ around advice, taking the receiver and all
 * arguments from captured state and unboxing the int in state[2]; run returns null because the
 * body returns nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure63 extends AroundClosure {
    public UserIFImpl$AjcClosure63(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        UserIFImpl ajc$this = (UserIFImpl) state[0];
        UserIFImpl.changeExtDirectedOrg_aroundBody62(
                ajc$this, (Company) state[1], Conversions
                        .intValue(state[2]), (String) state[3], (JoinPoint) state[4]);
        return null;
    }
}
