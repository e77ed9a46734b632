/*
 * Replays a proceed from around advice into the resequenceDailyReportEquipmentCategorySetting
 * body.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure99 extends AroundClosure {

    public DailyReportIFImpl$AjcClosure99(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // The receiver and the other arguments come from captured state only; slots 1 and 2 are
        // unboxed to int, slot 3 is the form setting, and null is returned.
        DailyReportIFImpl.resequenceDailyReportEquipmentCategorySetting_aroundBody98((DailyReportIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (FormSetting) state[3], (JoinPoint) state[4]);
        return null;
    }
}
