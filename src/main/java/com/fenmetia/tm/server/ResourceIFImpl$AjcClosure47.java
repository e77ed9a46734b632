/*
 * Replays a call to ResourceIFImpl.deleteResourceCatgory_aroundBody46 with a FormSetting, Company
 * and User, returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure47 extends AroundClosure {

    public ResourceIFImpl$AjcClosure47(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // The receiver comes from ajcArgs[0] rather than state slot 0; slots 1 to 4 must hold the
        // parameter types in order.
        ResourceIFImpl.deleteResourceCatgory_aroundBody46(
                (ResourceIFImpl) ajcArgs[0],
                (FormSetting) temp[1],
                (Company) temp[2],
                (User) temp[3],
                (JoinPoint) temp[4]);
        return null;
    }
}
