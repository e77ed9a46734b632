/*
 * Lets around advice proceed into createTimeCode_aroundBody224, with the target and all other
 * arguments read from the saved state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure225 extends AroundClosure {
    public ResourceIFImpl$AjcClosure225(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // Arguments passed to run are ignored here, so values changed at proceed do not reach the
        // body.
        ResourceIFImpl.createTimeCode_aroundBody224((ResourceIFImpl) state[0], (Company) state[1], (FormSetting) state[2], (User) state[3], (JoinPoint) state[4]);
        return null;
    }
}
