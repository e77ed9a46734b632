/*
 * Lets around advice proceed into createTimeCode_aroundBody222, using run's args[0] as the target
 * and saved state slots 1 to 4 for the rest.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure223 extends AroundClosure {
    public ResourceIFImpl$AjcClosure223(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        ResourceIFImpl.createTimeCode_aroundBody222((ResourceIFImpl) args[0], (Company) state[1], (FormSetting) state[2], (User) state[3], (JoinPoint) state[4]);
        // The body is void, so null is returned to the advice.
        return null;
    }
}
