/*
 * Lets around advice proceed into the updateDailyReportAdditionalAttrTableHoliday body with two
 * ints and a FormSetting taken from the saved state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure167 extends AroundClosure {
    public DailyReportIFImpl$AjcClosure167(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Ints come from slots 1 and 2, the FormSetting from slot 3 and the join point from slot
        // 4. Nothing is returned, so the advice gets null.
        DailyReportIFImpl.updateDailyReportAdditionalAttrTableHoliday_aroundBody166((DailyReportIFImpl) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (FormSetting) state[3], (JoinPoint) state[4]);
        return null;
    }
}
