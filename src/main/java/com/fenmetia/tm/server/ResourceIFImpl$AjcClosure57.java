/*
 * Replays a createPersonnels call through ResourceIFImpl.createPersonnels_aroundBody56 and hands
 * back its int result boxed as an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure57 extends AroundClosure {
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The ResourceIFImpl receiver is read from the args passed to run rather than from state,
        // so the caller of run picks it. Every other value comes from the stored state.
        return Conversions.intObject(ResourceIFImpl.createPersonnels_aroundBody56((ResourceIFImpl) args[0], (FormSetting) state[1], (Company) state[2], (User) state[3], (OrganizationBase) state[4], Conversions.intValue(state[5]), (JoinPoint) state[6]));
    }

    public ResourceIFImpl$AjcClosure57(Object[] args) {
        super(args);
    }
}
