/*
 * Replays a call to ResourceIFImpl.deleteResourceCatgory_aroundBody48 using only the stored state
 * array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResourceIFImpl$AjcClosure49 extends AroundClosure {

    public ResourceIFImpl$AjcClosure49(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // Slot 0 is the receiver; slots 1 to 3 carry the FormSetting, Company and User, and slot 4
        // the JoinPoint, cast in that order.
        ResourceIFImpl.deleteResourceCatgory_aroundBody48(
                (ResourceIFImpl) temp[0],
                (FormSetting) temp[1],
                (Company) temp[2],
                (User) temp[3],
                (JoinPoint) temp[4]);
        return null;
    }
}
