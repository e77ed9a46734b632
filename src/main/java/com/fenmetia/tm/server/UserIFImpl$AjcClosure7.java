/*
 * Resumes the determineLoginGoto body for an AspectJ around advice and returns its result
 * unchanged.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure7 extends AroundClosure {
    public UserIFImpl$AjcClosure7(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        UserIFImpl ajc$this = (UserIFImpl) state[0];
        // The receiver and all arguments come from captured state, and Conversions.booleanValue
        // unboxes the boolean in state[3].
        return UserIFImpl.determineLoginGoto_aroundBody6(ajc$this, (User) state[1],
                (String) state[2], Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
    }
}
