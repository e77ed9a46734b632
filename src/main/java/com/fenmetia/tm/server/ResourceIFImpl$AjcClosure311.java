/*
 * Replays a call to ResourceIFImpl.createWorkMonthSettings_aroundBody310 using only the stored
 * state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure311 extends AroundClosure {

    public ResourceIFImpl$AjcClosure311(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // Slot 0 is the receiver, slots 1 and 2 are unboxed to the two int parameters, slot 3 is
        // the FormSetting and slot 4 the JoinPoint.
        ResourceIFImpl.createWorkMonthSettings_aroundBody310(
                (ResourceIFImpl) temp[0],
                Conversions.intValue(temp[1]),
                Conversions.intValue(temp[2]),
                (FormSetting) temp[3],
                (JoinPoint) temp[4]);
        return null;
    }
}
