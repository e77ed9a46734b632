/*
 * Replays a call to ResourceIFImpl.createWorkMonthSettings_aroundBody308, which returns nothing,
 * so run returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure309 extends AroundClosure {

    public ResourceIFImpl$AjcClosure309(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // The receiver is read from ajcArgs[0]; state slots 1 and 2 are boxed numbers unboxed to
        // int, and slot 3 must hold a FormSetting.
        ResourceIFImpl.createWorkMonthSettings_aroundBody308(
                (ResourceIFImpl) ajcArgs[0],
                Conversions.intValue(temp[1]),
                Conversions.intValue(temp[2]),
                (FormSetting) temp[3],
                (JoinPoint) temp[4]);
        return null;
    }
}
