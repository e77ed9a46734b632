/*
 * Turns a proceed from around advice into a call of the createDailyReportModLogs body, rebuilt
 * from the captured state array.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure7 extends AroundClosure {

    public DailyReportIFImpl$AjcClosure7(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // Slots 0 and 1 both hold DailyReportIFImpl; the int result is boxed because run returns
        // Object.
        return Conversions.intObject(DailyReportIFImpl.createDailyReportModLogs_aroundBody6((DailyReportIFImpl) state[0], (DailyReportIFImpl) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (CharSequence) state[5], (JoinPoint) state[6]));
    }
}
