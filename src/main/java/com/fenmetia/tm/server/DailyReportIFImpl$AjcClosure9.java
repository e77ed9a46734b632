/*
 * Turns a proceed from around advice into a call of the createDailyReportAttachment body, rebuilt
 * from the captured state array.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DailyReportIFImpl$AjcClosure9 extends AroundClosure {

    public DailyReportIFImpl$AjcClosure9(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // Slots 0 and 1 hold DailyReportIFImpl, slots 2 and 5 hold boxed ints, slot 3 is the user
        // and slot 4 the uploaded file; run returns null.
        DailyReportIFImpl.createDailyReportAttachment_aroundBody8((DailyReportIFImpl) state[0], (DailyReportIFImpl) state[1], Conversions.intValue(state[2]), (User) state[3], (UploadedFile) state[4], Conversions.intValue(state[5]), (JoinPoint) state[6]);
        return null;
    }
}
