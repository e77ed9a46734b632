/*
 * Resumes the saveBeforeLogout body for an AspectJ around advice, reading the receiver and the
 * User, Company, Project and JoinPoint from captured state; run returns null because the body
 * returns nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserIFImpl$AjcClosure75 extends AroundClosure {
    public UserIFImpl$AjcClosure75(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        UserIFImpl ajc$this = (UserIFImpl) state[0];
        UserIFImpl.saveBeforeLogout_aroundBody74(
                ajc$this, (User) state[1], (Company) state[2],
                (Project) state[3], (JoinPoint) state[4]);
        return null;
    }
}
