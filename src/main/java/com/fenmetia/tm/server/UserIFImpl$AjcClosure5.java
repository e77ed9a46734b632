/*
 * Resumes the determineLoginGoto body for an AspectJ around advice, unpacking the captured state
 * into typed arguments and handing back the body's result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure5 extends AroundClosure {
    public UserIFImpl$AjcClosure5(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        UserIFImpl ajc$this = (UserIFImpl) args[0];
        // The receiver comes from the run arguments, and Conversions.booleanValue unboxes the flag
        // in state[3].
        return UserIFImpl.determineLoginGoto_aroundBody4(ajc$this, (User) state[1],
                (String) state[2], Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
    }
}
