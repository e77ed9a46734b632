/*
 * Replays a call to ResourceIFImpl.deleteExpiredReservedWorkingHours_aroundBody304 with arguments
 * saved at construction.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure305 extends AroundClosure {

    public ResourceIFImpl$AjcClosure305(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // The receiver is taken from ajcArgs[0] and the rest from state; Conversions.intValue
        // turns the boxed number in slot 2 back into the int parameter.
        ResourceIFImpl.deleteExpiredReservedWorkingHours_aroundBody304(
                (ResourceIFImpl) ajcArgs[0],
                (Company) temp[1],
                Conversions.intValue(temp[2]),
                (List) temp[3],
                (JoinPoint) temp[4]);
        // The called method is void, so run always returns null.
        return null;
    }
}
