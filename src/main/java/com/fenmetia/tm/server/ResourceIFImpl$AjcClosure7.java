/*
 * Replays a createSkillLevel call through ResourceIFImpl.createSkillLevel_aroundBody6 using the
 * five values kept in state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure7 extends AroundClosure {
    public Object run(Object[] args) {
        Object[] state = super.state;
        // In order, the slots hold the ResourceIFImpl receiver, a FormSetting, a Company, a User
        // and the JoinPoint. The body gives no result, so run returns null.
        ResourceIFImpl.createSkillLevel_aroundBody6((ResourceIFImpl) state[0], (FormSetting) state[1], (Company) state[2], (User) state[3], (JoinPoint) state[4]);
        return null;
    }

    public ResourceIFImpl$AjcClosure7(Object[] args) {
        super(args);
    }
}
