/*
 * Replays an updatePersonnels call through ResourceIFImpl.updatePersonnels_aroundBody66, reading
 * the receiver and all other values from state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure67 extends AroundClosure {
    public Object run(Object[] args) {
        Object[] state = super.state;
        // No slot needs unboxing, so each value is only cast. A value of the wrong type in any
        // slot fails with ClassCastException when run is called.
        ResourceIFImpl.updatePersonnels_aroundBody66((ResourceIFImpl) state[0], (FormSetting) state[1], (Company) state[2], (User) state[3], (User) state[4], (OrganizationBase) state[5], (List) state[6], (JoinPoint) state[7]);
        return null;
    }

    public ResourceIFImpl$AjcClosure67(Object[] args) {
        super(args);
    }
}
