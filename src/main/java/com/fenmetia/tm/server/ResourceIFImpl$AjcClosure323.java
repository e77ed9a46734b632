/*
 * Replays a call to ResourceIFImpl.createTimeSheetAudit_aroundBody322 using the eight-slot array
 * given to the constructor.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ResourceIFImpl$AjcClosure323 extends AroundClosure {

    public ResourceIFImpl$AjcClosure323(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] ajcArgs) {
        Object[] temp = this.state;
        // Slot 0 is the receiver; the two CtuDate slots are passed in stored order, so an
        // exchanged pair of dates would reach the method reversed without any error.
        ResourceIFImpl.createTimeSheetAudit_aroundBody322(
                (ResourceIFImpl) temp[0],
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
