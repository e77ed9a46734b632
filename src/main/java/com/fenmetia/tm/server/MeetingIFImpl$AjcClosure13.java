/*
 * Lets AspectJ around advice proceed into MeetingIFImpl.createMeetingInstance, using the variant
 * body numbered 12. It replays two MeetingIFImpl references, the company, user, meeting instance,
 * list and form-part arguments and the join point from the captured state.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;

public class MeetingIFImpl$AjcClosure13 extends AroundClosure {
    public MeetingIFImpl$AjcClosure13(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return
            MeetingIFImpl.createMeetingInstance_aroundBody12((MeetingIFImpl)state[0], (MeetingIFImpl)state[1], (Company)state[2], (User)state[3], (MeetingInstanceV2)state[4], (List)state[5], (List)state[6], (List)state[7], (List)state[8], (FormDataBodyPart)state[9], (List)state[10], (JoinPoint)state[11]);
    }
}
