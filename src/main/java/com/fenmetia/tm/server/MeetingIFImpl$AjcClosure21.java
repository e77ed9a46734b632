/*
 * Lets AspectJ around advice proceed into MeetingIFImpl.updateMeetingInstanceAndProcessOldFile
 * through the body variant numbered 20, returning its result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.User;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;

public class MeetingIFImpl$AjcClosure21 extends AroundClosure {
    public MeetingIFImpl$AjcClosure21(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target object is state[0], captured at construction, so the array passed to run is
        // not consulted; the remaining arguments and the join point follow in captured order.
        return
            MeetingIFImpl.updateMeetingInstanceAndProcessOldFile_aroundBody20((MeetingIFImpl)state[0], (Company)state[1], (User)state[2], (MeetingInstanceV2)state[3], (MeetingInstanceV2)state[4], (List)state[5], (List)state[6], (List)state[7], (Map)state[8], (List)state[9], (FormDataBodyPart)state[10], (List)state[11], (JoinPoint)state[12]);
    }
}
