/*
 * Lets AspectJ around advice proceed into MeetingIFImpl.createMeetingInstance through the body
 * variant numbered 8, returning its result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.User;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;

public class MeetingIFImpl$AjcClosure9 extends AroundClosure {
    public MeetingIFImpl$AjcClosure9(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Every value, the target included, comes from the state captured at construction, so the
        // array passed to run is ignored.
        return
            MeetingIFImpl.createMeetingInstance_aroundBody8((MeetingIFImpl)state[0], (Company)state[1], (User)state[2], (MeetingInstanceV2)state[3], (List)state[4], (List)state[5], (List)state[6], (List)state[7], (FormDataBodyPart)state[8], (List)state[9], (JoinPoint)state[10]);
    }
}
