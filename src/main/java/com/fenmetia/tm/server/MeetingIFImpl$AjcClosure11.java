/*
 * Lets AspectJ around advice proceed into the body of
 * MeetingIFImpl.updateMeetingInstanceAndProcessOldFile by replaying the arguments and join point
 * captured in the state array when the closure was built.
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

public class MeetingIFImpl$AjcClosure11 extends AroundClosure {
    public MeetingIFImpl$AjcClosure11(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Indexes 0 and 1 both hold MeetingIFImpl references, and the body's result is handed
        // straight back to the advice.
        return
            MeetingIFImpl.updateMeetingInstanceAndProcessOldFile_aroundBody10((MeetingIFImpl)state[0], (MeetingIFImpl)state[1], (Company)state[2], (User)state[3], (MeetingInstanceV2)state[4], (MeetingInstanceV2)state[5], (List)state[6], (List)state[7], (List)state[8], (Map)state[9], (List)state[10], (FormDataBodyPart)state[11], (List)state[12], (JoinPoint)state[13]);
    }
}
