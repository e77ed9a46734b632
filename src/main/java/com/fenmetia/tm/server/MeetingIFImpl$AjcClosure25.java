/*
 * Lets AspectJ around advice proceed into MeetingIFImpl.cancelMeetingsAfterDate, taking the target
 * from the captured state[0].
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MeetingIFImpl$AjcClosure25 extends AroundClosure {
    public MeetingIFImpl$AjcClosure25(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MeetingIFImpl.cancelMeetingsAfterDate_aroundBody24((MeetingIFImpl)state[0], (Company)state[1], (User)state[2], (MeetingInstanceV2)state[3], (JoinPoint)state[4]);
        // The body returns nothing, so null is handed back to the advice.
        return null;
    }
}
