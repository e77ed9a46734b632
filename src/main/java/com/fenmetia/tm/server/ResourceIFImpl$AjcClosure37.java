/*
 * Replays a call to ResourceIFImpl.moveResourceCategory_aroundBody36 with a FormSetting and one
 * int, returning null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure37 extends AroundClosure {

    public ResourceIFImpl$AjcClosure37(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // The receiver is ajcArgs[0]; state slot 0 is not read, and slot 2 is unboxed to the int
        // parameter.
        ResourceIFImpl.moveResourceCategory_aroundBody36(
                (ResourceIFImpl) ajcArgs[0],
                (FormSetting) temp[1],
                Conversions.intValue(temp[2]),
                (JoinPoint) temp[3]);
        return null;
    }
}
