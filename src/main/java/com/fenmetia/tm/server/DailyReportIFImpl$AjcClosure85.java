/*
 * Replays a proceed from around advice into the batchDeleteDailyReportHumanResourceSetting body,
 * using the captured state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure85 extends AroundClosure {

    public DailyReportIFImpl$AjcClosure85(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // Every argument, the receiver included, is read from captured state and run's array goes
        // unused; slots 1 and 2 are unboxed, and null is returned.
        DailyReportIFImpl.batchDeleteDailyReportHumanResourceSetting_aroundBody84((DailyReportIFImpl) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (FormSetting) state[3], (JoinPoint) state[4]);
        return null;
    }
}
