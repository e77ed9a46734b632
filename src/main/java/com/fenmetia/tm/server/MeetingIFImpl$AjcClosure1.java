/*
 * Wraps the body of MeetingIFImpl.createMeetingInstance in an AspectJ around closure so that
 * advice can proceed into it later. The state array captured at construction holds two
 * MeetingIFImpl references, the company, the user, the meeting instance, the list and form-part
 * arguments, and the join point, all replayed in that order.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;

public class MeetingIFImpl$AjcClosure1 extends AroundClosure {
    public MeetingIFImpl$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return
            MeetingIFImpl.createMeetingInstance_aroundBody0((MeetingIFImpl)state[0], (MeetingIFImpl)state[1], (Company)state[2], (User)state[3], (MeetingInstanceV2)state[4], (List)state[5], (List)state[6], (List)state[7], (List)state[8], (FormDataBodyPart)state[9], (List)state[10], (JoinPoint)state[11]);
    }
}
