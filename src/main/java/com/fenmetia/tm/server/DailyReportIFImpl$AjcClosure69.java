/*
 * Forwards a proceed from around advice into the joinDailyReportHumanResourceSettings body by
 * unpacking the captured state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure69 extends AroundClosure {

    public DailyReportIFImpl$AjcClosure69(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // Slot 0 of state supplies the receiver and run's array goes unused; slots 1 and 3 are
        // unboxed ints, and slot 2 is the user.
        DailyReportIFImpl.joinDailyReportHumanResourceSettings_aroundBody68((DailyReportIFImpl) state[0], Conversions.intValue(state[1]), (User) state[2], Conversions.intValue(state[3]), (FormSetting) state[4], (JoinPoint) state[5]);
        return null;
    }
}
