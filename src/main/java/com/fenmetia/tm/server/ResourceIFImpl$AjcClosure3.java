/*
 * Holds the arguments for one call to ResourceIFImpl.createResourceCategory_aroundBody2 and
 * replays that call when run is invoked, returning null because the method is void.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure3 extends AroundClosure {

    public ResourceIFImpl$AjcClosure3(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // Every argument, including the ResourceIFImpl receiver in slot 0, is read from the state
        // array stored by the constructor, so the slot order must match the parameter order.
        ResourceIFImpl.createResourceCategory_aroundBody2(
                (ResourceIFImpl) temp[0],
                (FormSetting) temp[1],
                (Company) temp[2],
                (String) temp[3],
                (User) temp[4],
                (JoinPoint) temp[5]);
        return null;
    }
}
