/*
 * Lets around advice proceed into the createDailyReportAttachment body, passing an int, a User, an
 * UploadedFile and a second int drawn from the closure state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure185 extends AroundClosure {
    public DailyReportIFImpl$AjcClosure185(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 1 and 4 are unboxed ints surrounding the User and UploadedFile at 2 and 3, and
        // slot 5 is the join point. The advice receives null.
        DailyReportIFImpl.createDailyReportAttachment_aroundBody184((DailyReportIFImpl) args[0], Conversions.intValue(state[1]), (User) state[2], (UploadedFile) state[3], Conversions.intValue(state[4]), (JoinPoint) state[5]);
        return null;
    }
}
