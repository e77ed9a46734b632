/*
 * Replays a createPersonnels call through ResourceIFImpl.createPersonnels_aroundBody58 from the
 * stored state and returns its int result boxed by Conversions.intObject.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure59 extends AroundClosure {
    public Object run(Object[] args) {
        Object[] state = super.state;
        // Every value, including the receiver in slot 0, is read from state. Slot 5 is unboxed
        // with Conversions.intValue before the call.
        return Conversions.intObject(ResourceIFImpl.createPersonnels_aroundBody58((ResourceIFImpl) state[0], (FormSetting) state[1], (Company) state[2], (User) state[3], (OrganizationBase) state[4], Conversions.intValue(state[5]), (JoinPoint) state[6]));
    }

    public ResourceIFImpl$AjcClosure59(Object[] args) {
        super(args);
    }
}
