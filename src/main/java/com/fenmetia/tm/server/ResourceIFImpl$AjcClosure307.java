/*
 * Replays a call to ResourceIFImpl.deleteExpiredReservedWorkingHours_aroundBody306 from the
 * argument array stored when the closure was built.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure307 extends AroundClosure {

    public ResourceIFImpl$AjcClosure307(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // Slot 0 supplies the receiver and slot 2 is unboxed to int; the List in slot 3 is cast as
        // a raw List, so its elements are not checked here.
        ResourceIFImpl.deleteExpiredReservedWorkingHours_aroundBody306(
                (ResourceIFImpl) temp[0],
                (Company) temp[1],
                Conversions.intValue(temp[2]),
                (List) temp[3],
                (JoinPoint) temp[4]);
        return null;
    }
}
