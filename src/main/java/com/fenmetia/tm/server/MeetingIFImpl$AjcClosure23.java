/*
 * Lets AspectJ around advice proceed into MeetingIFImpl.cancelMeetingsAfterDate, replaying the
 * company, user, meeting instance and join point.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MeetingIFImpl$AjcClosure23 extends AroundClosure {
    public MeetingIFImpl$AjcClosure23(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MeetingIFImpl.cancelMeetingsAfterDate_aroundBody22((MeetingIFImpl)args[0], (Company)state[1], (User)state[2], (MeetingInstanceV2)state[3], (JoinPoint)state[4]);
        // The body returns nothing, so run reports null to the advice; the target came from
        // args[0].
        return null;
    }
}
