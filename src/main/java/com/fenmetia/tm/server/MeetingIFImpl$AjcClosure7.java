/*
 * Lets AspectJ around advice proceed into MeetingIFImpl.createMeetingInstance through the body
 * variant numbered 6, returning its result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;

public class MeetingIFImpl$AjcClosure7 extends AroundClosure {
    public MeetingIFImpl$AjcClosure7(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target comes from args[0], the array given when the advice proceeds, so advice can
        // swap it; the other arguments and the join point come from the captured state.
        return
            MeetingIFImpl.createMeetingInstance_aroundBody6((MeetingIFImpl)args[0], (Company)state[1], (User)state[2], (MeetingInstanceV2)state[3], (List)state[4], (List)state[5], (List)state[6], (List)state[7], (FormDataBodyPart)state[8], (List)state[9], (JoinPoint)state[10]);
    }
}
