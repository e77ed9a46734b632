/*
 * Proceeds into batchUpdateUser_aroundBody46 with the receiver, a User, a Company, a raw List, a
 * FormSetting and an unboxed boolean from saved state slots 0 to 5, then returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UserIFImpl$AjcClosure47 extends AroundClosure {
    public UserIFImpl$AjcClosure47(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsToLift) {
        Object[] state = this.state;
        // The List cast does not check element types.
        UserIFImpl.batchUpdateUser_aroundBody46((UserIFImpl)state[0], (User)state[1], (Company)state[2], (List)state[3], (FormSetting)state[4], Conversions.booleanValue(state[5]), (JoinPoint)state[6]);
        return null;
    }
}
