/*
 * Replays the captured arguments into the resequenceDailyReportHumanResourceSetting body when
 * around advice proceeds.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure71 extends AroundClosure {

    public DailyReportIFImpl$AjcClosure71(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // Slots 0 and 1 both hold DailyReportIFImpl and slots 2 and 3 hold boxed ints; run ignores
        // its own array and returns null.
        DailyReportIFImpl.resequenceDailyReportHumanResourceSetting_aroundBody70((DailyReportIFImpl) state[0], (DailyReportIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (FormSetting) state[4], (JoinPoint) state[5]);
        return null;
    }
}
