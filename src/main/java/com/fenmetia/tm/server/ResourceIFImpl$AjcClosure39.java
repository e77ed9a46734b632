/*
 * Replays a call to ResourceIFImpl.moveResourceCategory_aroundBody38 using only the state array
 * stored at construction.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure39 extends AroundClosure {

    public ResourceIFImpl$AjcClosure39(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // Slot 0 supplies the receiver, slot 1 the FormSetting, slot 2 a boxed int and slot 3 the
        // JoinPoint.
        ResourceIFImpl.moveResourceCategory_aroundBody38(
                (ResourceIFImpl) temp[0],
                (FormSetting) temp[1],
                Conversions.intValue(temp[2]),
                (JoinPoint) temp[3]);
        return null;
    }
}
