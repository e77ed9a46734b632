/*
 * Resumes the setQuickAccessProjects body for an AspectJ around advice: the receiver comes from
 * the run arguments, and the Company, User, unboxed int, String and JoinPoint come from captured
 * state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure77 extends AroundClosure {
    public UserIFImpl$AjcClosure77(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        UserIFImpl ajc$this = (UserIFImpl) args[0];
        UserIFImpl.setQuickAccessProjects_aroundBody76(
                ajc$this, (Company) state[1], (User) state[2],
                Conversions.intValue(state[3]), (String) state[4],
                (JoinPoint) state[5]);
        // The body returns nothing, so run returns null.
        return null;
    }
}
