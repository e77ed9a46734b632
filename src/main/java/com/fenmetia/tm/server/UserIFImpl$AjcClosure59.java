/*
 * Resumes the changeFromLdapToSystem body for an AspectJ around advice, reading the receiver from
 * state[0] and the User, Company, int, FormSetting and JoinPoint from state[1] to state[5].
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure59 extends AroundClosure {
    public UserIFImpl$AjcClosure59(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        UserIFImpl ajc$this = (UserIFImpl) state[0];
        // Conversions.intValue unboxes the int that state[3] holds as an object.
        UserIFImpl.changeFromLdapToSystem_aroundBody58(
                ajc$this, (User) state[1], (Company) state[2],
                Conversions.intValue(state[3]), (FormSetting) state[4],
                (JoinPoint) state[5]);
        return null;
    }
}
