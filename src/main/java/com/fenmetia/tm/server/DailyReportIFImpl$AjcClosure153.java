/*
 * A second closure for updateDailyReportAdditionalAttr that targets a different advised body. It
 * reads the receiver, two ints, a FormSetting and the join point from state slots 0 to 4.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure153 extends AroundClosure {
    public DailyReportIFImpl$AjcClosure153(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The call runs as a statement, so any result is dropped and the advice sees null.
        DailyReportIFImpl.updateDailyReportAdditionalAttr_aroundBody152((DailyReportIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (FormSetting) state[3], (JoinPoint) state[4]);
        return null;
    }
}
