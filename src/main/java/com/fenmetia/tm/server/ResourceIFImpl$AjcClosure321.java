/*
 * Replays a call to ResourceIFImpl.createTimeSheetAudit_aroundBody320 with three ints, two CtuDate
 * values and a String saved at construction.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure321 extends AroundClosure {

    public ResourceIFImpl$AjcClosure321(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // The receiver is ajcArgs[0]; state slots 1 to 3 are unboxed to int, slots 4 and 5 are
        // cast to CtuDate, slot 6 to String and slot 7 to JoinPoint.
        ResourceIFImpl.createTimeSheetAudit_aroundBody320(
                (ResourceIFImpl) ajcArgs[0],
                Conversions.intValue(temp[1]),
                Conversions.intValue(temp[2]),
                Conversions.intValue(temp[3]),
                (CtuDate) temp[4],
                (CtuDate) temp[5],
                (String) temp[6],
                (JoinPoint) temp[7]);
        return null;
    }
}
