/*
 * Resumes the changeFromLdapToSystem body for an AspectJ around advice: the receiver comes from
 * the run arguments, and the User, Company, boxed int, FormSetting and JoinPoint come from
 * captured state in that order.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure57 extends AroundClosure {
    public UserIFImpl$AjcClosure57(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        UserIFImpl ajc$this = (UserIFImpl) args[0];
        UserIFImpl.changeFromLdapToSystem_aroundBody56(
                ajc$this, (User) state[1], (Company) state[2],
                Conversions.intValue(state[3]), (FormSetting) state[4],
                (JoinPoint) state[5]);
        // The body returns nothing, so run returns null.
        return null;
    }
}
