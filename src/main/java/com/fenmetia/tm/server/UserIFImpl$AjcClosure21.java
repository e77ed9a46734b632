/*
 * Proceeds into createUser_aroundBody20, rebuilding the receiver, a User, a Company, an int, a
 * FormSetting and a raw List from saved state slots 0 to 5, then returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure21 extends AroundClosure {
    public UserIFImpl$AjcClosure21(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        // The List cast is unchecked, so its element type is not verified here.
        UserIFImpl.createUser_aroundBody20((UserIFImpl)state[0], (User)state[1], (Company)state[2], Conversions.intValue(state[3]), (FormSetting)state[4], (List)state[5], (JoinPoint)state[6]);
        return null;
    }
}
