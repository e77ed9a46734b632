/*
 * Replays a call to ResourceIFImpl.updateWorkMonthSettings_aroundBody314 from the argument array
 * kept as state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure315 extends AroundClosure {

    public ResourceIFImpl$AjcClosure315(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // Every value, receiver included, is read from state slots 0 to 4 in parameter order; the
        // ints travel boxed and are unboxed with Conversions.intValue.
        ResourceIFImpl.updateWorkMonthSettings_aroundBody314(
                (ResourceIFImpl) temp[0],
                Conversions.intValue(temp[1]),
                Conversions.intValue(temp[2]),
                (FormSetting) temp[3],
                (JoinPoint) temp[4]);
        return null;
    }
}
