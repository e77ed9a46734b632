/*
 * Replays a proceed from around advice into the batchUpdateDailyReportEquipmentCategorySetting
 * body, using the captured state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure95 extends AroundClosure {

    public DailyReportIFImpl$AjcClosure95(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // Every argument, the receiver in slot 0 included, is read from captured state; run's
        // array goes unused, and null is returned for the void body.
        DailyReportIFImpl.batchUpdateDailyReportEquipmentCategorySetting_aroundBody94((DailyReportIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (FormSetting) state[3], (JoinPoint) state[4]);
        return null;
    }
}
