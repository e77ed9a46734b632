/*
 * Replays a call to ResourceIFImpl.updateWorkMonthSettings_aroundBody312; the method is void, so
 * run returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure313 extends AroundClosure {

    public ResourceIFImpl$AjcClosure313(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // The receiver comes from ajcArgs[0] rather than the state; the two int parameters are
        // rebuilt from boxed values in slots 1 and 2.
        ResourceIFImpl.updateWorkMonthSettings_aroundBody312(
                (ResourceIFImpl) ajcArgs[0],
                Conversions.intValue(temp[1]),
                Conversions.intValue(temp[2]),
                (FormSetting) temp[3],
                (JoinPoint) temp[4]);
        return null;
    }
}
