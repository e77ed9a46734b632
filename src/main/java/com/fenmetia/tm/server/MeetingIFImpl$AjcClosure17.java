/*
 * Resumes MeetingIFImpl.createMeetingAndProcessOldFile from AspectJ around advice, forwarding the
 * captured arguments and join point to the body variant numbered 16.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.User;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;

public class MeetingIFImpl$AjcClosure17 extends AroundClosure {
    public MeetingIFImpl$AjcClosure17(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver is state[0], fixed when the closure was built, so the array given to run is
        // ignored. state[12] is boxed, and Conversions.intValue turns it back into the body's int
        // parameter.
        return
            MeetingIFImpl.createMeetingAndProcessOldFile_aroundBody16((MeetingIFImpl)state[0], (Company)state[1], (User)state[2], (MeetingInstanceV2)state[3], (MeetingInstanceV2)state[4], (List)state[5], (List)state[6], (List)state[7], (Map)state[8], (List)state[9], (FormDataBodyPart)state[10], (List)state[11], Conversions.intValue(state[12]), (JoinPoint)state[13]);
    }
}
