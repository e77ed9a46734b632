/*
 * Replays an updatePersonnels call through ResourceIFImpl.updatePersonnels_aroundBody64 and
 * returns null because the body has no result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure65 extends AroundClosure {
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's args, while slots 1 to 7 come from state, so slot 0 of
        // state is not read here. No slot holds a primitive, so every value is only cast.
        ResourceIFImpl.updatePersonnels_aroundBody64((ResourceIFImpl) args[0], (FormSetting) state[1], (Company) state[2], (User) state[3], (User) state[4], (OrganizationBase) state[5], (List) state[6], (JoinPoint) state[7]);
        return null;
    }

    public ResourceIFImpl$AjcClosure65(Object[] args) {
        super(args);
    }
}
