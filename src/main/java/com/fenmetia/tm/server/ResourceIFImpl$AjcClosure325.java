/*
 * Replays a call to ResourceIFImpl.updateTimeSheetAuditStatus_aroundBody324 for a TimeSheetAudit,
 * two ints and a String.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.TimeSheetAudit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure325 extends AroundClosure {

    public ResourceIFImpl$AjcClosure325(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // The receiver is read from ajcArgs[0], not state slot 0; slots 2 and 3 are boxed numbers
        // unboxed to int before the call.
        ResourceIFImpl.updateTimeSheetAuditStatus_aroundBody324(
                (ResourceIFImpl) ajcArgs[0],
                (TimeSheetAudit) temp[1],
                Conversions.intValue(temp[2]),
                Conversions.intValue(temp[3]),
                (String) temp[4],
                (JoinPoint) temp[5]);
        return null;
    }
}
