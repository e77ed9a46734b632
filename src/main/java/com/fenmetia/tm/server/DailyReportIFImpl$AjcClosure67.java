/*
 * Forwards a proceed from around advice into the joinDailyReportHumanResourceSettings body, with
 * arguments unpacked from captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure67 extends AroundClosure {

    public DailyReportIFImpl$AjcClosure67(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // The receiver comes from run's array; slots 1 and 3 are unboxed ints, slot 2 is the user,
        // slot 4 the form setting and slot 5 the join point.
        DailyReportIFImpl.joinDailyReportHumanResourceSettings_aroundBody66((DailyReportIFImpl) args[0], Conversions.intValue(state[1]), (User) state[2], Conversions.intValue(state[3]), (FormSetting) state[4], (JoinPoint) state[5]);
        return null;
    }
}
