/*
 * Replays a proceed from around advice into the resequenceDailyReportEquipmentCategorySetting
 * body, taking each argument from captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure91 extends AroundClosure {

    public DailyReportIFImpl$AjcClosure91(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // Two DailyReportIFImpl slots come first, then two boxed ints, the form setting and the
        // join point; the body is void, so run returns null.
        DailyReportIFImpl.resequenceDailyReportEquipmentCategorySetting_aroundBody90((DailyReportIFImpl) state[0], (DailyReportIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (FormSetting) state[4], (JoinPoint) state[5]);
        return null;
    }
}
