/*
 * Replays a proceed from around advice into the joinDailyReportEquipmentCategorySettings body,
 * using the captured state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure89 extends AroundClosure {

    public DailyReportIFImpl$AjcClosure89(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // Slot 0 of captured state is the receiver and run's array is unused; slots 1 and 2 are
        // unboxed to int, and the void body makes run return null.
        DailyReportIFImpl.joinDailyReportEquipmentCategorySettings_aroundBody88((DailyReportIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (FormSetting) state[3], (JoinPoint) state[4]);
        return null;
    }
}
