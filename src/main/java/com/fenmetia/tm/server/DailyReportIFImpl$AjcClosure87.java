/*
 * Replays a proceed from around advice into the joinDailyReportEquipmentCategorySettings body.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure87 extends AroundClosure {

    public DailyReportIFImpl$AjcClosure87(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // The receiver comes from run's array and the rest from captured state; slots 1 and 2 are
        // unboxed ints, slot 3 is the form setting and slot 4 the join point.
        DailyReportIFImpl.joinDailyReportEquipmentCategorySettings_aroundBody86((DailyReportIFImpl) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (FormSetting) state[3], (JoinPoint) state[4]);
        return null;
    }
}
