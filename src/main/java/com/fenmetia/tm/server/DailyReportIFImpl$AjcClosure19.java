/*
 * Lets around advice proceed into the makeDailyReportModLogs body, which receives two DailyReport
 * values and four lists along with user and id data from the closure state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.DailyReport;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure19 extends AroundClosure {
    public DailyReportIFImpl$AjcClosure19(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The eleven slots run in order: ints at 1 and 3, the User at 2, DailyReports at 4 and 5,
        // Lists at 6 to 9, and the join point at 10. The advice gets null.
        DailyReportIFImpl.makeDailyReportModLogs_aroundBody18((DailyReportIFImpl) args[0], Conversions.intValue(state[1]), (User) state[2], Conversions.intValue(state[3]), (DailyReport) state[4], (DailyReport) state[5], (List) state[6], (List) state[7], (List) state[8], (List) state[9], (JoinPoint) state[10]);
        return null;
    }
}
