/*
 * Resumes the setQuickAccessProjects body for an AspectJ around advice, reading the receiver from
 * state[0] and the Company, User, int, String and JoinPoint from state[1] to state[5].
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure79 extends AroundClosure {
    public UserIFImpl$AjcClosure79(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        UserIFImpl ajc$this = (UserIFImpl) state[0];
        UserIFImpl.setQuickAccessProjects_aroundBody78(
                ajc$this, (Company) state[1], (User) state[2],
                Conversions.intValue(state[3]), (String) state[4],
                (JoinPoint) state[5]);
        // The body returns nothing, so run returns null.
        return null;
    }
}
