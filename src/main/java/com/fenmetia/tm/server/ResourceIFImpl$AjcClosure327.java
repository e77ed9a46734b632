/*
 * Replays a call to ResourceIFImpl.updateTimeSheetAuditStatus_aroundBody326 from the stored array
 * and returns null, since the method is void.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.TimeSheetAudit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure327 extends AroundClosure {

    public ResourceIFImpl$AjcClosure327(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // All six arguments come from state slots 0 to 5 in parameter order; a value of the wrong
        // type in any slot fails with ClassCastException.
        ResourceIFImpl.updateTimeSheetAuditStatus_aroundBody326(
                (ResourceIFImpl) temp[0],
                (TimeSheetAudit) temp[1],
                Conversions.intValue(temp[2]),
                Conversions.intValue(temp[3]),
                (String) temp[4],
                (JoinPoint) temp[5]);
        return null;
    }
}
