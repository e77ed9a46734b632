/*
 * A second closure for createDailyReportAttachment. It reads the receiver from slot 0 and the four
 * arguments plus the join point from slots 1 to 5.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure187 extends AroundClosure {
    public DailyReportIFImpl$AjcClosure187(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The call is made for its effect only, so run returns null. A wrong type in any slot
        // makes its cast throw.
        DailyReportIFImpl.createDailyReportAttachment_aroundBody186((DailyReportIFImpl) state[0], Conversions.intValue(state[1]), (User) state[2], (UploadedFile) state[3], Conversions.intValue(state[4]), (JoinPoint) state[5]);
        return null;
    }
}
