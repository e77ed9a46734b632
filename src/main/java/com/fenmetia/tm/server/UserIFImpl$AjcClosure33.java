/*
 * Proceeds into createGuest_aroundBody32 with the receiver, a User, a Company, a FormSetting and a
 * raw List from saved state slots 0 to 4, then returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserIFImpl$AjcClosure33 extends AroundClosure {
    public UserIFImpl$AjcClosure33(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        // The List cast does not check element types.
        UserIFImpl.createGuest_aroundBody32((UserIFImpl)state[0], (User)state[1], (Company)state[2], (FormSetting)state[3], (List)state[4], (JoinPoint)state[5]);
        return null;
    }
}
