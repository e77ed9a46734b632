/*
 * Proceeds into createApiUser_aroundBody24 with the receiver and all arguments read from saved
 * state slots 0 to 4, and boxes the int it returns so run can hand back an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure25 extends AroundClosure {
    public UserIFImpl$AjcClosure25(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        // A cast throws ClassCastException if a slot holds another type.
        Object result = Conversions.intObject(UserIFImpl.createApiUser_aroundBody24((UserIFImpl)state[0], (User)state[1], (Company)state[2], (FormSetting)state[3], (JoinPoint)state[4]));
        return result;
    }
}
