/*
 * Replays a call to ResourceIFImpl.createHrbsResource_aroundBody50 with a User, a FormSetting and
 * two ints, returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure51 extends AroundClosure {

    public ResourceIFImpl$AjcClosure51(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // The receiver comes from ajcArgs[0]; the User slot comes before the FormSetting slot, and
        // slots 3 and 4 are unboxed to int.
        ResourceIFImpl.createHrbsResource_aroundBody50(
                (ResourceIFImpl) ajcArgs[0],
                (User) temp[1],
                (FormSetting) temp[2],
                Conversions.intValue(temp[3]),
                Conversions.intValue(temp[4]),
                (JoinPoint) temp[5]);
        return null;
    }
}
