/*
 * Replays a proceed from around advice into the batchUpdateDailyReportHumanResourceSetting body,
 * using the captured state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure75 extends AroundClosure {

    public DailyReportIFImpl$AjcClosure75(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // Every argument comes from captured state, with slot 0 as the receiver; the two int slots
        // are unboxed, and the body is void, so run returns null.
        DailyReportIFImpl.batchUpdateDailyReportHumanResourceSetting_aroundBody74((DailyReportIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (FormSetting) state[3], (JoinPoint) state[4]);
        return null;
    }
}
